package com.bellanor.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Test-only: getParent() returns the real Activity.mParent (ShadowActivity keeps its own, always-null field). */
@Implements(Activity.class)
public class RealParentActivityShadow extends ShadowActivity {
	@RealObject private Activity realActivity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
