/*
 * Checks crash reporting end to end. The app is MyApp and is initialised again so that ACRA binds
 * to it. A handled exception leads to CrashReportDialog being started, and that activity's dialog
 * takes a comment. Pressing its positive button starts an ACTION_SEND mail to the report address,
 * whose body contains both the comment and the exception's message.
 */
package com.bellanor.ui;

import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bellanor.R;

import java.time.Duration;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@Test
	public void crashReportAsksForACommentAndMailsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApp);
		// ACRA keeps the first application of this test JVM; hand it this test's one.
		ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
		// Runs the app's startup again so that ACRA is set up with the field cleared.
		app.onCreate();

		ACRA.getErrorReporter().handleException(new IllegalStateException("fallo de prueba"));
		// ACRA lets its toast show for three seconds of the (paused) Android clock.
		idleUntil(() -> {
			// Each poll moves the clock on by one second, so the three seconds pass within a few
			// rounds.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportDialog.class.getName(), report.getComponent().getClassName());

		// Building the activity is what shows the AlertDialog, which is then read as the latest
		// one.
		Robolectric.buildActivity(CrashReportDialog.class, report).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
		findEditText(dialog.getWindow().getDecorView()).setText("estaba llamando");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The mail intent is started asynchronously after the click, hence the wait.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "reportes@soporte.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("estaba llamando"));
		assertTrue(body.contains("fallo de prueba"));
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null when there is
	 * none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
