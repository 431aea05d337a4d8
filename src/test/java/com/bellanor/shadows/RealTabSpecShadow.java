package com.bellanor.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Test-only: replaces Robolectric's fake ShadowTabSpec with no overrides, so real indicator/content strategies are used. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {}
