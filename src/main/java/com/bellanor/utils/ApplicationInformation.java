package com.bellanor.utils;

/**
 * A published version of the app: its number, where to download it, and whether it is required
 * (0 = optional).
 */
public class ApplicationInformation {
	private String version;
	private String descriptorURL;
	private int requerido = 0;

	public ApplicationInformation(String version, String descriptorURL) {
		this.version = version;
		this.descriptorURL = descriptorURL;
	}

	public String getVersion() {
		return version;
	}

	public String getDescriptorURL() {
		return descriptorURL;
	}

	public int getRequerido() {
		return requerido;
	}

	public void setRequerido(int requerido) {
		this.requerido = requerido;
	}
}
