package com.bellanor.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Test-only: replaces Robolectric's ShadowActivityGroup with no overrides, so the real LocalActivityManager code runs. */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends RealParentActivityShadow {}
