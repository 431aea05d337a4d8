/*
 * Static checks of what the device can do for calls: whether it has telephony, and which
 * activities answer a call intent.
 */
package com.bellanor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * What the device offers for calls outside the app.
 */
public class Compatibility {

	public static boolean canMakeGSMCall(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static List<ResolveInfo> getIntentsForCall(Context context) {
		// An empty tel: number matches every activity that accepts ACTION_CALL for tel URIs; flag
		// 0 applies no extra filtering.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "", null));
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}
}
