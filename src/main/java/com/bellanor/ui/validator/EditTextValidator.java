package com.bellanor.ui.validator;

import android.widget.EditText;

import java.util.List;

/**
 * Checks a form's required fields.
 */
public class EditTextValidator {

	/**
	 * @return false when any of the fields is empty
	 */
	public static boolean validateAll(List<EditText> fields) {
		for (EditText field : fields) {
			if (field.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
