/*
 * Loads a user's settings through PreferencesLoadWebService in both its encrypted and plain modes
 * and checks that the same values land in the activity's default shared preferences; an unknown
 * user must leave them empty.
 */
package com.bellanor.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bellanor.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesLoadWebServiceTest {
	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * Both modes must produce identical values, so one helper checks them, reading string and
	 * boolean keys with their matching getters.
	 */
	private void assertSettingsLoaded() {
		assertEquals("1", prefs.getString("log_level", null));
		assertTrue(prefs.getBoolean("keep_awake_incall", false));
		assertEquals("0", prefs.getString("use_srtp", null));
		assertEquals("16000", prefs.getString("snd_clock_rate", null));
		assertTrue(prefs.getBoolean("enable_tcp", false));
		assertEquals("dHVybjIwMjY=", prefs.getString("turn_password", null));
		assertEquals("Telefonia IP", prefs.getString("default_caller_id", null));
	}

	@Test
	public void encryptedSettingsAreLoadedIntoPreferences() {
		// User 1 is read with the encrypted mode and user 2 with the plain one.
		new PreferencesLoadWebService(activity, PreferencesLoadWebService.CONFIGURACION_ENCRIPTADA, 1)
				.LoadPreferences();
		assertSettingsLoaded();
	}

	@Test
	public void plainSettingsAreLoadedIntoPreferences() {
		new PreferencesLoadWebService(activity, PreferencesLoadWebService.CONFIGURACION_PLANA, 2)
				.LoadPreferences();
		assertSettingsLoaded();
	}

	@Test
	public void unknownUserLeavesPreferencesUntouched() {
		new PreferencesLoadWebService(activity, PreferencesLoadWebService.CONFIGURACION_PLANA, 99)
				.LoadPreferences();
		// User 99 is expected to be unknown, so no setting may be written, log_level included.
		assertFalse(prefs.contains("log_level"));
	}
}
