/*
 * Sends the app's HANDLE_CALL action as an ordered broadcast with a phone number and reads back
 * the result extras. The setup gives the device telephony and one ACTION_CALL handler whose icon
 * is a 48×48 GradientDrawable and not a bitmap. The test checks that the extras carry the use_pstn
 * title, the same number, a remote intent token and a shortcut icon.
 */
package com.bellanor.plugins.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bellanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallHandlerTest {

	@Test
	public void dialerBroadcastIsAnsweredWithACallIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Makes Compatibility.canMakeGSMCall report true.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// the phone's dialer, whose icon is not a bitmap
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.resolvePackageName = "com.android.dialer";
		// Icon id 1 is resolved through addDrawableResolution to the GradientDrawable below;
		// setSize gives it an intrinsic size, which a drawable of this kind otherwise lacks.
		dialer.icon = 1;
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(48, 48);
		shadowOf(app.getPackageManager()).addDrawableResolution("com.android.dialer", 1, icon);
		// Same intent shape as Compatibility.getIntentsForCall, so that query finds this dialer.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "", null)), dialer);
		// An array holder lets the anonymous receiver hand its result out of the callback.
		final Bundle[] results = new Bundle[1];
		Intent intent = new Intent("com.bellanor.phone.action.HANDLE_CALL")
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "1155554444");
		// The final receiver runs after the other receivers, so it sees the result extras they
		// set; getResultExtras(true) returns an empty bundle rather than null when none were set.
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results[0] = getResultExtras(true);
			}
		}, null, Activity.RESULT_OK, null, null);
		// Broadcasts are delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		Bundle extras = results[0];
		assertEquals(app.getString(R.string.use_pstn), extras.getString(Intent.EXTRA_TITLE));
		assertEquals("1155554444", extras.getString(Intent.EXTRA_PHONE_NUMBER));
		assertNotNull(extras.getParcelable("android.intent.extra.remote_intent_token"));
		assertNotNull(extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON));
	}
}
