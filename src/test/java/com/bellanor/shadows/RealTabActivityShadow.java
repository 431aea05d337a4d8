package com.bellanor.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Test-only: replaces Robolectric's ShadowTabActivity with no overrides, so the real TabHost is inflated and wired. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {}
