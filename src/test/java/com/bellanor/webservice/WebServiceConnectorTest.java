/*
 * Calls SOAP methods through WebServiceConnector and checks both replies and errors. The tariff
 * query gives a list of elements, and a password change with named parameters gives a primitive.
 * Server faults, including those from the line-service lookups, become a WebServiceException
 * carrying the app's own message strings.
 */
package com.bellanor.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.bellanor.R;
import com.bellanor.Support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceConnectorTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void callByListReturnsTheReplyElements() throws Exception {
		WebServiceConnector connector = new WebServiceConnector(activity, WebServiceConnector.CONSULTA_TARIFAS);
		// A second connector is built before the first is used, and the first must still reach the
		// tariff method.
		new WebServiceConnector(activity, WebServiceConnector.CAMBIAR_PASSWORD);
		// The reply holds six tariff elements, each a SoapObject whose importeFijo is read as a
		// string.
		Vector<?> tarifas = (Vector<?>) connector.getObjectResponse(null);
		assertEquals(6, tarifas.size());
		assertEquals("0.02", ((SoapObject) tarifas.get(0)).getPropertyAsString("importeFijo"));
	}

	@Test
	public void callByNamedMapSendsTheParameters() throws Exception {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		// A LinkedHashMap keeps the order arg0, arg1; user 99 is expected not to exist, so the
		// change is answered with false.
		attributes.put("arg0", 99);
		attributes.put("arg1", "clave");
		assertEquals("false", new WebServiceConnector(activity, WebServiceConnector.CAMBIAR_PASSWORD)
				.getSoapPrimitiveResponse(attributes).toString());
	}

	@Test
	public void serverFaultsBecomeTheAppsMessages() {
		// Fourteen values fill the user-creation call; the user name is expected to be taken
		// already, so the fault maps to Msg_usuarioUnico.
		List<Object> usuario = new ArrayList<Object>(Arrays.asList((Object) "juan", "x", "y", "z",
				"juan@correo.example", ".", 0, "0", ".", ".", "web", "web", "web", "0"));
		assertFault(WebServiceConnector.CREAR_USUARIO, usuario, R.string.Msg_usuarioUnico);
		// The balance query with no parameters is expected to fail with the generic message.
		assertFault(WebServiceConnector.CONSULTA_SALDO, new ArrayList<Object>(), R.string.Msg_general);
	}

	@Test
	public void lineServiceFaultsAreNotTakenForData() {
		WebServiceConnector connector = new WebServiceConnector(activity, WebServiceConnector.LOGIN);
		try {
			// An empty user name or id must end in a WebServiceException with the generic message,
			// rather than an empty result being taken as data.
			connector.callWebServiceUsuarioIdByUserName("");
			fail("no fault");
		} catch (WebServiceException e) {
			assertEquals(activity.getString(R.string.Msg_general), e.getMessage());
		}
		try {
			connector.callWebServiceConsultarDatosUsuario("");
			fail("no fault");
		} catch (WebServiceException e) {
			assertEquals(activity.getString(R.string.Msg_general), e.getMessage());
		}
	}

	private void assertFault(String method, List<Object> attributes, int message) {
		try {
			new WebServiceConnector(activity, method).callWebService(attributes);
			fail("no fault");
		} catch (WebServiceException e) {
			assertEquals(activity.getString(message), e.getMessage());
		}
	}
}
