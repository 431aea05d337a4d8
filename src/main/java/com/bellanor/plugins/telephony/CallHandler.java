/*
 * Answers an ordered call-handling broadcast by filling its result extras with an optional
 * direct-dial PendingIntent, a title, an icon taken from a system dialer and the dialed number.
 * onReceive acts only on the HANDLE_CALL action, and the sender reads back whatever this receiver
 * writes into the shared result bundle.
 */
package com.bellanor.plugins.telephony;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.bellanor.R;
import com.bellanor.utils.Compatibility;

import java.util.List;

public class CallHandler extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if ("com.bellanor.phone.action.HANDLE_CALL".equals(intent.getAction())) 
		{
		    PendingIntent pendingIntent = null;
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (number != null) 
			{
				// No PendingIntent is built when the number is missing or the device cannot place
				// a GSM call, so the token extra is then left out.
				if(Compatibility.canMakeGSMCall(context))
				{
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.fromParts("tel", number, null));					
					pendingIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
				}
			}
			List<ResolveInfo> phoneCallers ;
			Bitmap bmp = null;
			
			if((phoneCallers = Compatibility.getIntentsForCall(context))!= null)
			{
				for(ResolveInfo caller : phoneCallers)
				{
					// Every caller from a package starting with com.android overwrites bmp, so the
					// icon of the last such match in the list wins.
					if(caller.activityInfo.packageName.startsWith("com.android"))
					{
						PackageManager pm = context.getPackageManager();
						Drawable dr = caller.loadIcon(pm);						
						if (dr instanceof BitmapDrawable) {
							bmp = ((BitmapDrawable) dr).getBitmap();
						} else {
							// Adaptive or vector icons are drawn into a bitmap of their own size
							bmp = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bmp);
							dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
							dr.draw(canvas);
						}
					}
				}				
			}
			
			// Passing true creates an empty result bundle when none exists yet, so the puts below
			// never run on null.
			Bundle results = getResultExtras(true);
			if (pendingIntent != null)
				results.putParcelable("android.intent.extra.remote_intent_token", pendingIntent);
			
			results.putString(Intent.EXTRA_TITLE, context.getResources().getString(R.string.use_pstn));

			// If we have bitmap, set it 
			if (bmp != null) 
			{
				results.putParcelable(Intent.EXTRA_SHORTCUT_ICON, bmp);
			}

			// Put number in result
			results.putString(Intent.EXTRA_PHONE_NUMBER, number);
		}
	}
}
