/*
 * Starts the test backend, then resolves the package's launch intent and loads the activity class
 * it names. It builds that activity through its full lifecycle under Robolectric. Finally it
 * prints the application class, the activity name and the view tree under the content frame, one
 * view per line.
 */
package com.bellanor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the README says (mvn test -Dtest=StartApp): the backend stand-in, then the
 * manifest's launcher activity under Robolectric, and prints what is on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Support.startBackend();
		// The launch intent comes from the manifest's launcher entry, so this follows whichever
		// activity is declared there.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bellanor");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activity = (Class<? extends Activity>) Class
				.forName(launcher.getComponent().getClassName());
		// setup() runs create, start and resume, so the layout is inflated before it is printed.
		Activity screen = Robolectric.buildActivity(activity, launcher).setup().get();
		System.out.println("Application " + screen.getApplication().getClass().getName()
				+ ", screen " + activity.getName() + ":");
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/**
	 * Depth first, with two more spaces of indent per level: name, then "#entry" for a resource
	 * id, then the text in quotes and the hint in parentheses for TextViews.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			// Ids with no resource entry, such as generated ones, are silently left off.
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
			}
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line.append(" \"").append(text.getText()).append('"');
			if (text.getHint() != null) {
				line.append(" (").append(text.getHint()).append(')');
			}
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
