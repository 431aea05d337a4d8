/*
 * Builds a tab host with one tab whose content is the TarifasList activity. It then loads the
 * user's settings on a background thread through PreferencesLoadWebService, keyed by the launching
 * intent's IDUsuario extra. Its options menu has one item, which opens ChangePasswordActivity with
 * every extra this screen was started with.
 */
package com.bellanor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.bellanor.R;
import com.bellanor.webservice.PreferencesLoadWebService;

/**
 * Home screen after login: hosts the tariffs, offers the password change with the user's data
 * and loads the user's settings from the web service.
 */
public class SipHome extends TabActivity {
	/**
	 * Static, so shared across screens; LoginTest expects going back to Login to reset it to null.
	 */
	public static Intent serviceIntent;

	private static final int MENU_CHANGE_PASSWORD = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tarifas").setIndicator("Tarifas")
				.setContent(new Intent(this, TarifasList.class)));

		// A missing extra gives 0, and that 0 is still passed to the load.
		final int idUsuario = getIntent().getIntExtra("IDUsuario", 0);
		// Runs on its own thread so that onCreate returns without waiting for the web service.
		new Thread(new Runnable() {
			public void run() {
				new PreferencesLoadWebService(SipHome.this,
						PreferencesLoadWebService.CONFIGURACION_ENCRIPTADA, idUsuario)
						.LoadPreferences();
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CHANGE_PASSWORD, Menu.NONE, R.string.menu_change_password);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CHANGE_PASSWORD) {
			Intent changePassword = new Intent(this, ChangePasswordActivity.class);
			// Copies all the extras, so the password and IDUsuario that Login placed here reach
			// the password screen.
			changePassword.putExtras(getIntent());
			startActivity(changePassword);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
