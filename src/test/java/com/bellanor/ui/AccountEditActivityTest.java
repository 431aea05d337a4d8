/*
 * Drives the account creation form against the test backend. A new user gets the success dialog,
 * and the screen finishes after OK. A user name the backend already holds is refused. Missing
 * fields and a mismatched password confirmation are caught on submit. A malformed email marks the
 * field and disables the OK button as it is typed.
 */
package com.bellanor.ui;

import static com.bellanor.Support.awaitDialog;
import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountEditActivityTest {
	private AccountEditActivity screen;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		screen = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
	}

	/**
	 * Fills all six fields, with a fixed surname and name, then presses OK.
	 */
	private void completar(String user, String password, String repeat, String email) {
		((EditText) screen.findViewById(R.id.account_edit_txtUserName)).setText(user);
		((EditText) screen.findViewById(R.id.account_edit_txtPassword)).setText(password);
		((EditText) screen.findViewById(R.id.account_edit_txtRepeatPassword)).setText(repeat);
		((EditText) screen.findViewById(R.id.account_edit_txtApellido)).setText("Romero");
		((EditText) screen.findViewById(R.id.account_edit_txtName)).setText("Lucía");
		((EditText) screen.findViewById(R.id.account_edit_txtEmail)).setText(email);
		screen.findViewById(R.id.account_edit_btn_Ok).performClick();
	}

	@Test
	public void newUserIsCreated() throws Exception {
		completar("lucia", "clave", "clave", "lucia.romero@correo.example");
		// -1 is AlertDialog.BUTTON_POSITIVE.
		awaitDialog(screen.getString(R.string.Msg_exito)).getButton(-1).performClick();
		idleUntil(() -> screen.isFinishing());
	}

	@Test
	public void takenUserNameIsRefused() throws Exception {
		completar("juan", "clave", "clave", "otro.juan@correo.example");
		// The only check is that the "unique user" message appears.
		awaitDialog(screen.getString(R.string.Msg_usuarioUnico));
	}

	@Test
	public void formRulesAreCheckedBeforeSending() throws Exception {
		completar("", "clave", "clave", "ana@correo.example");
		awaitDialog(screen.getString(R.string.Msg_campos_requeridos));

		// Reuses the same screen; awaitDialog waits for the newest dialog, so the earlier one does
		// not satisfy it.
		completar("ana", "clave", "otra", "ana@correo.example");
		awaitDialog(screen.getString(R.string.Msg_error_confirmacion));

		EditText email = (EditText) screen.findViewById(R.id.account_edit_txtEmail);
		// The email check runs as the text changes, with no click, and it toggles the button's
		// enabled state.
		email.setText("ana-sin-dominio");
		assertEquals(screen.getString(R.string.Msg_errorMail), String.valueOf(email.getError()));
		assertFalse(screen.findViewById(R.id.account_edit_btn_Ok).isEnabled());
		email.setText("ana@correo.example");
		assertTrue(screen.findViewById(R.id.account_edit_btn_Ok).isEnabled());
	}
}
