package com.bellanor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Test helpers: the backend stand-in, and waiting for the app's worker threads. */
public class Support {

	/** Starts the backend stand-in once per test JVM. */
	public static void startBackend() throws Exception {
		if (System.getProperty("backend.started") == null) {
			Backend.start("stubs/backend");
			System.setProperty("backend.started", "true");
		}
	}

	/** Runs the main looper until the condition holds, for up to 20 seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for an alert dialog with the given message and returns it. */
	public static AlertDialog awaitDialog(final String message) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing()
						&& message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
