/*
 * Drives the password change screen with the extras SipHome forwards. A successful change is then
 * confirmed by logging in to the web service with the new password. Wrong current passwords and
 * mismatched confirmations are refused with their own messages.
 */
package com.bellanor.ui;

import static com.bellanor.Support.awaitDialog;
import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.Support;
import com.bellanor.webservice.WebServiceConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.ksoap2.serialization.SoapObject;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	private ChangePasswordActivity screen;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		// Same extras as the intent SipHome passes on: the current password and the user id.
		Intent intent = new Intent().putExtra("password", "carlos01").putExtra("IDUsuario", 4);
		screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
	}

	private void cambiar(String current, String nueva, String repeat) {
		((EditText) screen.findViewById(R.id.changePassword_txtCurrentPassword)).setText(current);
		((EditText) screen.findViewById(R.id.changePassword_txtNewPassword)).setText(nueva);
		((EditText) screen.findViewById(R.id.changePassword_txtRepeatPassword)).setText(repeat);
		screen.findViewById(R.id.changePassword_btnOk).performClick();
	}

	@Test
	public void passwordIsChangedOnTheServer() throws Exception {
		cambiar("carlos01", "nueva2027", "nueva2027");
		awaitDialog(screen.getString(R.string.Msg_exito)).getButton(-1).performClick();
		idleUntil(() -> screen.isFinishing());

		// Positional arguments for the LOGIN call (user, password, "Android" and two empty
		// strings); their order must match the call.
		List<Object> login = new ArrayList<Object>();
		login.add("carlos");
		login.add("nueva2027");
		login.add("Android");
		login.add("");
		login.add("");
		SoapObject user = new WebServiceConnector(screen, WebServiceConnector.LOGIN)
				.getSoapObjectResponse(login);
		// A non-null reply is taken as the login being accepted.
		assertTrue(user != null);
	}

	@Test
	public void wrongCurrentPasswordOrConfirmationIsRefused() throws Exception {
		cambiar("otra", "nueva2027", "nueva2027");
		awaitDialog(screen.getString(R.string.Msg_error_password));

		// Same screen again; only the confirmation field differs this time.
		cambiar("carlos01", "nueva2027", "distinta");
		awaitDialog(screen.getString(R.string.Msg_error_confirmacion));
	}
}
