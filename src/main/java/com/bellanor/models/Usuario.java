/*
 * Holds one user's account, identity and phone-line settings as plain mutable fields, each read
 * and written through its own getter and setter pair. No setter checks or converts its argument,
 * so any value, including null, is stored as given and returned unchanged by the matching getter.
 * Fields that are never set keep Java's defaults: null for the String fields and 0 for the int
 * fields.
 */
package com.bellanor.models;

public class Usuario {
	private String usuarioWebPhone;
	private String claveWebPhone;
	/**
	 * Numeric identifiers default to 0 until set, so a 0 here cannot be told apart from an object
	 * whose id was never assigned.
	 */
	private int iDUsuario;
	private int idUsuarioZingaya;
	private String nroLinea;
	private String tipoDocumento;
	/**
	 * Stored as an int, so a document number above 2147483647 cannot be held and leading zeros are
	 * lost; tipoDocumento is kept separately as free text.
	 */
	private int nroDocumento;
	private String apellido;
	private String nombre;
	private String email;
	private String urlZingaya;
	
	private String displayName;
	/**
	 * These int settings are plain numbers with no range check, and code reading them gets 0 when
	 * the field was never set.
	 */
	private int register;
	private int priority;
	private String ipAsterix;
	/**
	 * Like claveWebPhone and pin, this is kept as a plain String and handed back as is by its
	 * getter.
	 */
	private String passAsterix;
	private String urlUpdate;
	private int showNumber;
	private String urlBellaNorMobile;
	private String stun;
	/**
	 * Kept apart from nroLinea, and neither setter touches the other field, so the two can differ
	 * or be set independently.
	 */
	private String nroLineaExterno;
	private String pin;
	
	public String crearNuevo(){
		return "";
	}
	public boolean loguearUsuario(){
		return false;
	}
	public String getApellido() {
		return apellido;
	}
	public void setApellido(String apellido) {
		this.apellido = apellido;
	}
	public String getClaveWebPhone() {
		return claveWebPhone;
	}
	public void setClaveWebPhone(String claveWebPhone) {
		this.claveWebPhone = claveWebPhone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getIDUsuario() {
		return iDUsuario;
	}
	public void setIDUsuario(int iDUsuario) {
		this.iDUsuario = iDUsuario;
	}
	public int getIdUsuarioZingaya() {
		return idUsuarioZingaya;
	}
	public void setIdUsuarioZingaya(int idUsuarioZingaya) {
		this.idUsuarioZingaya = idUsuarioZingaya;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public int getNroDocumento() {
		return nroDocumento;
	}
	public void setNroDocumento(int nroDocumento) {
		this.nroDocumento = nroDocumento;
	}
	public String getNroLinea() {
		return nroLinea;
	}
	public void setNroLinea(String nroLinea) {
		this.nroLinea = nroLinea;
	}
	public String getTipoDocumento() {
		return tipoDocumento;
	}
	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}
	public String getUsuarioWebPhone() {
		return usuarioWebPhone;
	}
	public void setUsuarioWebPhone(String usuarioWebPhone) {
		this.usuarioWebPhone = usuarioWebPhone;
	}
	public String getUrlZingaya() {
		return urlZingaya;
	}
	public void setUrlZingaya(String urlZingaya) {
		this.urlZingaya = urlZingaya;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getRegister() {
		return register;
	}
	public void setRegister(int register) {
		this.register = register;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getIpAsterix() {
		return ipAsterix;
	}
	public void setIpAsterix(String ipAsterix) {
		this.ipAsterix = ipAsterix;
	}
	public String getPassAsterix() {
		return passAsterix;
	}
	public void setPassAsterix(String passAsterix) {
		this.passAsterix = passAsterix;
	}
	public String getUrlUpdate() {
		return urlUpdate;
	}
	public void setUrlUpdate(String urlUpdate) {
		this.urlUpdate = urlUpdate;
	}
	public int getShowNumber() {
		return showNumber;
	}
	public void setShowNumber(int showNumber) {
		this.showNumber = showNumber;
	}
	public String getUrlBellaNorMobile() {
		return urlBellaNorMobile;
	}
	public void setUrlBellaNorMobile(String urlBellaNorMobile) {
		this.urlBellaNorMobile = urlBellaNorMobile;
	}
	public String getStun() {
		return stun;
	}
	public void setStun(String stun) {
		this.stun = stun;
	}
	public String getNroLineaExterno() {
		return nroLineaExterno;
	}
	public void setNroLineaExterno(String nroLineaExterno) {
		this.nroLineaExterno = nroLineaExterno;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	
}
