/*
 * Holds a destino and an importe as plain strings, each with a getter and a setter, with no
 * checks.
 */
package com.bellanor.models;

public class Tarifa {
	private String destino;
	private String importe;

	public String getDestino() {
		return destino;
	}
	public void setDestino(String destino) {
		this.destino = destino;
	}
	public String getImporte() {
		return importe;
	}
	public void setImporte(String importe) {
		this.importe = importe;
	}
}
