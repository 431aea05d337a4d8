/*
 * Drives the password-recovery screen under Robolectric: each test types an address into the email
 * field, taps the recover button and checks the outcome, which is a confirmation dialog, an error
 * dialog, or a field error with no dialog at all.
 */
package com.bellanor.ui;

import static com.bellanor.Support.awaitDialog;
import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecupararPassTest {
	private RecupararPass screen;
	private EditText email;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		// setup() takes the activity through create, start and resume, so its views exist before
		// findViewById is called.
		screen = Robolectric.buildActivity(RecupararPass.class).setup().get();
		email = (EditText) screen.findViewById(R.id.recuperar_editEmail);
	}

	@Test
	public void knownEmailGetsTheNotification() throws Exception {
		email.setText("maria.gonzalez@correo.example");
		screen.findViewById(R.id.recuperar_btnRecuperar).performClick();
		// -1 is AlertDialog.BUTTON_POSITIVE; confirming the notice must lead the activity to
		// finish.
		awaitDialog(screen.getString(R.string.msg_envioEmail)).getButton(-1).performClick();
		idleUntil(() -> screen.isFinishing());
	}

	@Test
	public void unknownEmailIsReportedAsNotSent() throws Exception {
		email.setText("nadie@correo.example");
		screen.findViewById(R.id.recuperar_btnRecuperar).performClick();
		awaitDialog(screen.getString(R.string.Msg_error_MandarEmail));
	}

	@Test
	public void malformedEmailIsMarkedAndNotSent() {
		email.setText("sin-arroba");
		screen.findViewById(R.id.recuperar_btnRecuperar).performClick();
		assertEquals(screen.getString(R.string.Msg_errorMail), String.valueOf(email.getError()));
		// An address without '@' must be rejected before any request is made, so no dialog may
		// have been shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
