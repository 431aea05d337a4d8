package com.bellanor.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bellanor.R;

/**
 * Progress dialog shown while a screen waits for the server; hide() may be called from any
 * thread.
 */
public class LoadingBox {
	private Activity activity;
	private ProgressDialog dialog;

	public LoadingBox(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		dialog = ProgressDialog.show(activity, "", activity.getString(R.string.Label_cargar), true);
	}

	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
