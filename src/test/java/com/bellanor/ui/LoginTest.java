/*
 * Drives the Login screen against the test backend, with one fixture user per outcome. The tests
 * cover a good login, which stores one SIP account, sets the STUN preference and starts SipHome
 * with the line data; missing fields; a wrong password; a reply that yields a raw error message;
 * optional and required update prompts; and returning to Login, which forgets the account and
 * stops SIP. The forgot-password and registration buttons are checked as well.
 */
package com.bellanor.ui;

import static com.bellanor.Support.awaitDialog;
import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.Support;
import com.bellanor.api.SipProfile;
import com.bellanor.db.DBAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Kept so that one test can drive the activity lifecycle after login.
	 */
	private ActivityController<Login> controller;
	private Login login;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		controller = Robolectric.buildActivity(Login.class).setup();
		login = controller.get();
	}

	/**
	 * The login reply arrives off the main thread, so callers wait with awaitDialog or
	 * awaitStarted afterwards.
	 */
	private void ingresar(String user, String password) {
		((EditText) login.findViewById(R.id.login_txtUser)).setText(user);
		((EditText) login.findViewById(R.id.login_txtPassword)).setText(password);
		login.findViewById(R.id.login_btnLogin).performClick();
	}

	/**
	 * Peeks until an intent is queued, then takes it, so the next call waits for the next start
	 * and not the same one.
	 */
	private Intent awaitStarted() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Opens its own adapter on the app database and reads only the active accounts.
	 */
	private List<SipProfile> storedAccounts() {
		DBAdapter db = new DBAdapter(login).open();
		try {
			return db.getListAccounts(true);
		} finally {
			db.close();
		}
	}

	@Test
	public void goodUserStoresTheLineAndOpensHome() throws Exception {
		ingresar("juan", "secreto");
		Intent home = awaitStarted();

		// The extras carry the line, the user id, the password typed, the external line number and
		// the PIN from the backend's reply.
		assertEquals(SipHome.class.getName(), home.getComponent().getClassName());
		assertEquals("7001", home.getStringExtra("nroLinea"));
		assertEquals(1, home.getIntExtra("IDUsuario", 0));
		assertEquals("secreto", home.getStringExtra("password"));
		assertEquals("54115287001", home.getStringExtra("nroLineaExterno"));
		assertEquals("4821", home.getStringExtra("pin"));
		List<SipProfile> accounts = storedAccounts();
		assertEquals(1, accounts.size());
		// Exactly one account is stored, built from the line data, with the first proxy from the
		// reply.
		assertEquals("<sip:7001@sip.telefonia.example>", accounts.get(0).acc_id);
		assertEquals("Sip7001jp", accounts.get(0).data);
		assertEquals("Fono-Web", accounts.get(0).display_name);
		assertEquals("sip:sip.telefonia.example", accounts.get(0).proxies[0]);
		assertEquals("stun.telefonia.example:3478", PreferenceManager
				.getDefaultSharedPreferences(login).getString("stun_server", null));
	}

	@Test
	public void requiredFieldsAreChecked() throws Exception {
		ingresar("juan", "");
		awaitDialog(login.getString(R.string.Msg_campos_requeridos));
		// getNextStartedActivity also consumes the queue, so null means nothing was started at
		// all.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		ingresar("juan", "incorrecta");
		awaitDialog(login.getString(R.string.Msg_usuario_pass));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login stores no account.
		assertTrue(storedAccounts().isEmpty());
	}

	@Test
	public void incompleteLoginReplyIsShownAndGoesNoFurther() throws Exception {
		ingresar("sofia", "sofia2026");
		// The dialog shows the error text itself, not one of the app's messages.
		awaitDialog("For input string: \"\"");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void optionalUpdateOffersDownloadOrGoesOn() throws Exception {
		ingresar("maria", "clave123");
		AlertDialog dialog = awaitDialog(login.getString(R.string.Msg_nuevaVersion));
		// Negative carries on to SipHome; the second login below checks that positive opens the
		// download address instead.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(SipHome.class.getName(), awaitStarted().getComponent().getClassName());

		ingresar("maria", "clave123");
		dialog = awaitDialog(login.getString(R.string.Msg_nuevaVersion));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.telefonia.example/descargas/app-1.1.apk", download.getDataString());
	}

	@Test
	public void requiredUpdateOnlyOffersDownload() throws Exception {
		ingresar("pedro", "pedro2026");
		AlertDialog dialog = awaitDialog(login.getString(R.string.Msg_nuevaVersion_requerida));
		// For a required update the negative button is hidden, so downloading is the only choice.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("http://www.telefonia.example/descargas/app-2.0.apk", awaitStarted().getDataString());
	}

	@Test
	public void returningToLoginForgetsTheAccountAndStopsSip() throws Exception {
		ingresar("juan", "secreto");
		awaitStarted();
		// Set non-null so that the test can see Login clear it.
		SipHome.serviceIntent = new Intent();

		// Runs the lifecycle that a return to this screen from another activity goes through.
		controller.pause().stop().restart().start().resume();

		assertTrue(storedAccounts().isEmpty());
		assertNull(SipHome.serviceIntent);
		// Only the last broadcast is checked, so earlier ones do not affect the result.
		List<Intent> broadcasts = shadowOf(login.getApplication()).getBroadcastIntents();
		assertEquals("com.bellanor.service.ACTION_SIP_CAN_BE_STOPPED",
				broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void forgotPasswordAndWebRegistrationOpenTheirScreens() {
		// These buttons start their screens directly, so no waiting is needed.
		login.findViewById(R.id.login_btnOlvCont).performClick();
		assertEquals(RecupararPass.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		login.findViewById(R.id.login_btnRegistrarse).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.telefonia.example/alta/registracion.jsp", web.getDataString());
	}
}
