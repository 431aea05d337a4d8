/*
 * Sends SOAP 1.1 requests with ksoap2 over HTTP and turns every failure into a WebServiceException
 * whose message is a localized string from the Activity's resources. The constructor fixes the
 * endpoint, read from a string resource, and the method name and SOAP action for the instance. The
 * public get*Response methods pass parameters to a callWebService overload, which packs them into
 * a SoapObject and hands it to the private callWebService that sends it and returns the envelope's
 * response. The two callWebService* lookup methods skip that path: they target a separate fixed
 * endpoint with a .NET-style envelope and repeat the same fault-to-message mapping.
 */
package com.bellanor.webservice;

import android.app.Activity;

import com.bellanor.R;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceConnector {

	/**
	 * Needed twice: once in the constructor to read the endpoint, and again on every failure to
	 * resolve the localized error text.
	 */
	private Activity context;
	
	private String URL = null;
	/**
	 * Static and shared by all instances; the generic path builds both the SoapObject and the SOAP
	 * action from it.
	 */
	private static String NAMESPACE = "http://ws.com/";
	private String METHOD_NAME = null;

	/**
	 * The namespace string followed directly by the method name, with no separator added.
	 */
	private String SOAP_ACTION = null;
	
	/**
	 * This endpoint and the namespace below are used only by the two dedicated lookup methods at
	 * the end of the class, never by the generic callWebService path.
	 */
	public static final String URL_Consulta_Nro_Linea = "http://ws1.voip-service.example:8089/wsService.asmx?wsdl";
	public static final String NAMESPACE_Consulta_Nro_Linea = "http://ws.voip-provider.example/ws/";		
	/**
	 * Method names meant to be passed to the constructor as its method argument.
	 */
	public static final String LOGIN = "loginSoftPhone2";
	public static final String CONSULTA_TARIFAS = "obtenerTarifas";
	public static final String CREAR_USUARIO = "crearUsuarioMobile";
	public static final String CAMBIAR_PASSWORD = "cambiarPassword";
	public static final String CONSULTA_SALDO = "consultarSaldoMobile";							
	public static final String CONSULTAR_DATOS_USUARIO = "ObtenerDatosUsuario";
	public static final String CONSULTAR_ID_BY_USERNAME = "ObtenerIDByUsername";
	
	/**
	 * The method is fixed for the life of the instance, so calling a different operation means
	 * creating another connector.
	 */
	public WebServiceConnector(Activity context, String method){
		
		this.context = context;
		this.URL = context.getString(R.string.prefs_ws_url);
		this.METHOD_NAME = method;		
		SOAP_ACTION = NAMESPACE + METHOD_NAME;
	}
	
	/**
	 * Get response and set it on an SoapObject
	 * 
	 * @param attributes
	 * @return SoapObjetct
	 * @throws WebServiceException 
	 */
	public SoapObject getSoapObjectResponse(List<Object> attributes) throws WebServiceException {

		// The cast happens outside callWebService's try block, so a primitive response surfaces as
		// a ClassCastException, not a WebServiceException.
		return (SoapObject) callWebService(attributes);
	}
	
	/**
	 * Get response and set it on an SoapObject
	 * 
	 * @param attributes
	 * @return SoapObjetct
	 * @throws WebServiceException 
	 */
	public SoapObject getSoapObjectResponse(Map<String, Object> attributes) throws WebServiceException {

		return (SoapObject) callWebService(attributes);
	}

	/**
	 * Get response and set it on an Object
	 * 
	 * @param attributes
	 * @return Object
	 * @throws WebServiceException 
	 */
	public Object getObjectResponse(List<Object> attributes) throws WebServiceException {
		
		// Returns the response uncast, so the caller must check whether it received a SoapObject
		// or a SoapPrimitive.
		return callWebService(attributes);
	}
	
	/**
	 * Get response and set it on an SoapPrimitive
	 * 
	 * @param attributes
	 * @return SoapPrimitive
	 * @throws WebServiceException 
	 */
	public SoapPrimitive getSoapPrimitiveResponse(List<Object> attributes) throws WebServiceException {

		// A complex response makes this cast throw ClassCastException, which the caller receives
		// directly.
		return (SoapPrimitive) callWebService(attributes);		
	}
	
	/**
	 * Get response and set it on an SoapPrimitive
	 * 
	 * @param attributes
	 * @return SoapPrimitive
	 * @throws WebServiceException 
	 */
	public SoapPrimitive getSoapPrimitiveResponse(Map<String, Object> attributes) throws WebServiceException {

		return (SoapPrimitive) callWebService(attributes);		
	}	
	
	
	/**
	 * Call a webservice and get the response
	 * Overloaded for map of parameters, 
	 * 
	 * @param attributes
	 * @return Object
	 * @throws WebServiceException 
	 */
	public Object callWebService(Map<String, Object> attributes) throws WebServiceException{
		
		// create soap object
		SoapObject oSoapObject = new SoapObject(NAMESPACE, METHOD_NAME);
		
		// Properties are added in the map's iteration order, so a LinkedHashMap preserves the
		// caller's order. Unlike the list overload, a null map throws NullPointerException here.
		Iterator<String> i = attributes.keySet().iterator();

		while (i.hasNext()) {			
			String key = i.next().toString();
			oSoapObject.addProperty(key, attributes.get(key));
		}
		
		return callWebService(oSoapObject);
	}	
		
	/**
	 * Call a webservice and get the response
	 * 
	 * @param attributes
	 * @return Object
	 * @throws WebServiceException 
	 */
	public Object callWebService(List<Object> attributes) throws WebServiceException{
		
		// create soap object
		SoapObject oSoapObject = new SoapObject(NAMESPACE, METHOD_NAME);
		
		// add parameters to soap object
		int i = 0;
		// A null list is accepted and sends the request with no parameters.
		if (attributes != null) {
			
			for (Object attr : attributes) {
				// Parameters are named by position: a three-element list becomes arg0, arg1 and
				// arg2.
				oSoapObject.addProperty("arg"+(i++), attr);
			}
		}
		
		return callWebService(oSoapObject);
	}
	
	/**
	 * Call a webservice and get the response
	 * 
	 * @param soapObject
	 * @return Object
	 * @throws WebServiceException 
	 */
	private Object callWebService(SoapObject soapObject) throws WebServiceException {
		
		Object result = null;
		
		// create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Keeps ksoap2's non-.NET serialization, whereas the two dedicated methods below set this
		// flag to true for their endpoint.
		envelope.dotNet = false;
		envelope.encodingStyle = SoapSerializationEnvelope.XSD;
		envelope.setOutputSoapObject(soapObject);
		
		// create http transport, xml style
		HttpTransportSE transport = new HttpTransportSE(URL);
		
		// SoapFault is a subclass of IOException, as is SocketTimeoutException, so both catches
		// must stay ahead of the final catch of Exception or they would never be reached.
		try {
			
			// try to call webservice
			transport.call(SOAP_ACTION, envelope);
			
			// get response
			result = envelope.getResponse();
			
		} catch (SoapFault oError) {					

			// The faultstring is matched exactly against the WebServiceException codes. For
			// example, "error.asigLinea" yields the Msg_asigLinea text, while an unknown or null
			// faultstring yields Msg_general.
			if (oError != null && oError.faultstring != null) {
				
				if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_LINE)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigLinea));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_PLAN)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigPlan));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_QUOTE)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigTarifa));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_ACCOUNT)) {
					throw new WebServiceException(context.getString(R.string.Msg_creacionCuenta));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_ADDRESS)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearDomicilio));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_CLIENT)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearCliente));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_CONTACT)) {
					throw new WebServiceException(context.getString(R.string.Msg_creacionContacto));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_EMAIL)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearEmail));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_GENERAL_ERROR)) {
					throw new WebServiceException(context.getString(R.string.Msg_general));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_USER_AUTH)) {
					throw new WebServiceException(context.getString(R.string.Msg_autorizacionUsuario));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_USER_EXISTS)) {
					throw new WebServiceException(context.getString(R.string.Msg_usuarioUnico));
				} else {
					throw new WebServiceException(context.getString(R.string.Msg_general));
				}				
								
			} else {
				throw new WebServiceException(context.getString(R.string.Msg_general));
			}
			
		} catch (XmlPullParserException e) {
			
			// Unlike the other branches, this message is not localized; it carries the raw parser
			// text.
			throw new WebServiceException("XmlPullParserException: " + e.getMessage());
		} catch (SocketTimeoutException e) {
				
			throw new WebServiceException(context.getString(R.string.Msg_conexion));
		} catch (Exception oEx) {
			
			// Anything else is printed to standard output and replaced by the general message; the
			// original exception is not attached as a cause.
			System.out.println(oEx.getMessage());
			throw new WebServiceException(context.getString(R.string.Msg_general));
		}
		
		return result;
	}
	
	/**
	 * Looks up user data on the separate endpoint using a .NET-style envelope. A null or empty id
	 * omits the UserID property entirely rather than sending it blank.
	 */
	public SoapObject callWebServiceConsultarDatosUsuario(String pUsuarioId) throws WebServiceException {
		
		// create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.encodingStyle = SoapSerializationEnvelope.XSD;
		SoapObject soapObject    = new SoapObject(NAMESPACE_Consulta_Nro_Linea, CONSULTAR_DATOS_USUARIO);
		if (pUsuarioId != null && pUsuarioId.length() > 0){
			soapObject.addProperty("UserID", pUsuarioId);
		}
		envelope.setOutputSoapObject(soapObject);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_Consulta_Nro_Linea);
			
		SoapObject resultSoap = null;		
						
		try	{			
			androidHttpTransport.call(NAMESPACE_Consulta_Nro_Linea+CONSULTAR_DATOS_USUARIO, envelope);			
			// This cast sits inside the try, so a primitive response raises ClassCastException,
			// which the generic catch turns into the general message.
			resultSoap = (SoapObject) envelope.getResponse();
			
		} catch (SoapFault oError) {

			if (oError != null && oError.faultstring != null) {
			
				if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_LINE)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigLinea));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_PLAN)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigPlan));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_QUOTE)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigTarifa));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_ACCOUNT)) {
					throw new WebServiceException(context.getString(R.string.Msg_creacionCuenta));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_ADDRESS)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearDomicilio));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_CLIENT)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearCliente));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_CONTACT)) {
					throw new WebServiceException(context.getString(R.string.Msg_creacionContacto));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_EMAIL)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearEmail));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_GENERAL_ERROR)) {
					throw new WebServiceException(context.getString(R.string.Msg_general));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_USER_AUTH)) {
					throw new WebServiceException(context.getString(R.string.Msg_autorizacionUsuario));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_USER_EXISTS)) {
					throw new WebServiceException(context.getString(R.string.Msg_usuarioUnico));
				} else {
					throw new WebServiceException(context.getString(R.string.Msg_general));
				}
									
			} else {
				throw new WebServiceException(context.getString(R.string.Msg_general));
			}
			
		} catch (XmlPullParserException e) {
			
			throw new WebServiceException("XmlPullParserException: " + e.getMessage());
		} catch (SocketTimeoutException e) {
			
			throw new WebServiceException(context.getString(R.string.Msg_conexion));
		} catch (Exception oEx) {
		
			System.out.println(oEx.getMessage());
			throw new WebServiceException(context.getString(R.string.Msg_general));
		}
			
		return resultSoap;		
	}
	
	/**
	 * Resolves a username to an id on the separate endpoint and returns the response's text form.
	 * A null or empty username sends the request without the Username property.
	 */
	public String callWebServiceUsuarioIdByUserName(String pUsername) throws WebServiceException {
		
		String resultString = "0";
				
		// create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.encodingStyle = SoapSerializationEnvelope.XSD;
		SoapObject soapObject    = new SoapObject(NAMESPACE_Consulta_Nro_Linea, CONSULTAR_ID_BY_USERNAME);
		if ( pUsername != null && pUsername.length() > 0){
			soapObject.addProperty("Username", pUsername);
		}
		envelope.setOutputSoapObject(soapObject);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_Consulta_Nro_Linea);
		try	{
			androidHttpTransport.call(NAMESPACE_Consulta_Nro_Linea+CONSULTAR_ID_BY_USERNAME, envelope);
			// A null response would throw NullPointerException at toString, which the generic
			// catch reports as the general message.
			resultString = envelope.getResponse().toString(); 
	    } catch (SoapFault oError) {

			if (oError != null && oError.faultstring != null) {
			
				if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_LINE)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigLinea));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_PLAN)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigPlan));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_ASIGN_QUOTE)) {
					throw new WebServiceException(context.getString(R.string.Msg_asigTarifa));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_ACCOUNT)) {
					throw new WebServiceException(context.getString(R.string.Msg_creacionCuenta));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_ADDRESS)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearDomicilio));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_CLIENT)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearCliente));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_CONTACT)) {
					throw new WebServiceException(context.getString(R.string.Msg_creacionContacto));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_CREATE_EMAIL)) {
					throw new WebServiceException(context.getString(R.string.Msg_crearEmail));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_GENERAL_ERROR)) {
					throw new WebServiceException(context.getString(R.string.Msg_general));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_USER_AUTH)) {
					throw new WebServiceException(context.getString(R.string.Msg_autorizacionUsuario));
				} else if (oError.faultstring.equals(WebServiceException.WS_EXCEPTION_USER_EXISTS)) {
					throw new WebServiceException(context.getString(R.string.Msg_usuarioUnico));
				} else {
					throw new WebServiceException(context.getString(R.string.Msg_general));
				}
									
			} else {
				throw new WebServiceException(context.getString(R.string.Msg_general));
			}
			
		} catch (XmlPullParserException e) {
			
			throw new WebServiceException("XmlPullParserException: " + e.getMessage());
		} catch (SocketTimeoutException e) {
			
			throw new WebServiceException(context.getString(R.string.Msg_conexion));
		} catch (Exception oEx) {
		
			System.out.println(oEx.getMessage());
			throw new WebServiceException(context.getString(R.string.Msg_general));
		}
			
		return resultString;		
	}
	
	
}
