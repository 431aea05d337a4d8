/*
 * Exercises the MessageBox helpers against Robolectric's shadows: an OK alert with its title,
 * message and button label, a yes/no alert whose listener receives the pressed button, and short
 * and long toasts with their duration and vertical-center gravity.
 */
package com.bellanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	@Test
	public void alertsAndToastsAreShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		MessageBox.AlertMessageOK("Aviso", "Listo", activity);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aviso", shadowOf(ok).getTitle().toString());
		assertEquals("Listo", shadowOf(ok).getMessage().toString());
		assertEquals("Ok", ok.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// A one-element array lets the anonymous listener write the pressed button code back to
		// the test.
		final int[] answer = { 0 };
		MessageBox.AlertMessageYesNo("", "¿Seguro?", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer[0] = which;
			}
		}, null, activity);
		AlertDialog yesNo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No", yesNo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		yesNo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers the click through the main looper, so the looper is drained before
		// the listener's result is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(AlertDialog.BUTTON_POSITIVE, answer[0]);

		MessageBox.ToastShortMessage("corto", activity);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		MessageBox.ToastLongMessage("largo", activity);
		// The text and gravity are checked only on the long toast, which is the latest one shown.
		assertEquals("largo", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertTrue(ShadowToast.getLatestToast().getGravity() == Gravity.CENTER_VERTICAL);
	}
}
