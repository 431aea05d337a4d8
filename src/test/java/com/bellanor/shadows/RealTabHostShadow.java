package com.bellanor.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Test-only: replaces Robolectric's fake ShadowTabHost with no overrides, so real tabs start their Intent content. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {}
