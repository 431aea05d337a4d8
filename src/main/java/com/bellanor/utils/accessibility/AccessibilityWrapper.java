/*
 * Abstract contract: init with a Context, then ask whether accessibility is enabled.
 */
package com.bellanor.utils.accessibility;

import android.content.Context;

public abstract class AccessibilityWrapper {

	public abstract void init(Context context);

	public abstract boolean isEnabled();
}
