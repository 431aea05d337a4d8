/*
 * Focus listener for one EditText that sets the "required" error text on it when focus leaves
 * while it is empty.
 */
package com.bellanor.ui.validator;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bellanor.R;

/**
 * Marks a required field that loses the focus while empty.
 */
public class FocusChange implements View.OnFocusChangeListener {
	private Context context;
	private EditText et;

	public FocusChange(Context context, EditText et) {
		this.context = context;
		this.et = et;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus, or leaving with any text, leaves the current error as it is.
		if (!hasFocus && et.length() == 0) {
			et.setError(context.getString(R.string.msg_requerido));
		}
	}
}
