/*
 * A checked exception that carries only a message, together with the fault codes
 * WebServiceConnector compares against a SOAP faultstring to choose which localized text to
 * report.
 */
package com.bellanor.webservice;

public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Each code must equal the service's faultstring exactly, since the comparison is
	 * case-sensitive; any other value falls back to the general message.
	 */
	public static final String WS_EXCEPTION_GENERAL_ERROR = "error.general"; 
	public static final String WS_EXCEPTION_CREATE_CLIENT = "error.crearCliente";
	public static final String WS_EXCEPTION_CREATE_ADDRESS = "error.crearDomicilio";
	public static final String WS_EXCEPTION_CREATE_CONTACT = "error.creacionContacto";
	public static final String WS_EXCEPTION_USER_AUTH = "error.autorizacionUsuario";
	public static final String WS_EXCEPTION_CREATE_EMAIL = "error.crearEmail";
	public static final String WS_EXCEPTION_CREATE_ACCOUNT = "error.creacionCuenta";
	public static final String WS_EXCEPTION_ASIGN_QUOTE = "error.asigTarifa";
	public static final String WS_EXCEPTION_ASIGN_LINE = "error.asigLinea";
	public static final String WS_EXCEPTION_ASIGN_PLAN = "error.asigPlan";
	public static final String WS_EXCEPTION_USER_EXISTS = "error.usuarioUnico";		
	 
	/**
	 * The text is normally a localized resource string ready to show, except after XML parsing
	 * failures, where it holds the parser's message.
	 */
	public WebServiceException(String text) {
		super(text);
	}
	
}
