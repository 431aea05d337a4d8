/*
 * Wraps the default SharedPreferences and writes one typed value per call.
 */
package com.bellanor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes the app's settings to its default SharedPreferences.
 */
public class PreferencesWrapper {
	private SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceStringValue(String key, String value) {
		// Each setter opens its own editor and commits synchronously, so the value is stored when
		// the call returns; commit's result is ignored.
		prefs.edit().putString(key, value).commit();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setPreferenceFloatValue(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}
}
