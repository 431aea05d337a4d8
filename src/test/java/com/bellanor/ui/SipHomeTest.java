/*
 * Starts the home activity for user 2 and checks, in one pass, four things: the settings load into
 * default preferences, the tariff list is hosted as the current child activity, a change-password
 * menu item forwards the user's id and password, and the home finishes when the child handles
 * back.
 */
package com.bellanor.ui;

import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;

import com.bellanor.R;
import com.bellanor.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {

	@Test
	public void homeHostsTariffsOffersPasswordChangeAndLoadsSettings() throws Exception {
		Support.startBackend();
		// These extras are what the home screen must pass on unchanged to ChangePasswordActivity.
		Intent extras = new Intent().putExtra("IDUsuario", 2).putExtra("password", "clave123");
		SipHome home = Robolectric.buildActivity(SipHome.class, extras).setup().get();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// The appearance of default_caller_id is taken as the sign that the settings have arrived,
		// before any value is read.
		idleUntil(() -> prefs.contains("default_caller_id"));
		assertEquals("16000", prefs.getString("snd_clock_rate", null));

		Activity tarifas = home.getCurrentActivity();
		assertTrue(tarifas instanceof TarifasList);
		// getParent() returning home shows that the list runs embedded inside the home activity
		// rather than on its own.
		assertSame(home, tarifas.getParent());
		final ListView list = (ListView) tarifas.findViewById(R.id.tarifasList_lstTarifas);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());

		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals(home.getString(R.string.menu_change_password), item.getTitle().toString());
		home.onOptionsItemSelected(item);
		Intent change = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(2, change.getIntExtra("IDUsuario", 0));
		assertEquals("clave123", change.getStringExtra("password"));

		tarifas.onBackPressed();
		idleUntil(() -> home.isFinishing());
	}
}
