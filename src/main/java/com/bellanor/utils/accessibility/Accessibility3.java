/*
 * Accessibility wrapper with no behaviour: init ignores its context and isEnabled always reports
 * false.
 */
package com.bellanor.utils.accessibility;

import android.content.Context;

public class Accessibility3 extends AccessibilityWrapper 
{

	@Override
	public void init(Context context) 
	{
		
	}

	@Override
	public boolean isEnabled() 
	{
		return false;
	}

}
