/*
 * Static helpers that show short user feedback from any Context: a modal dialog with one
 * acknowledge button, a dialog whose yes and no buttons call listeners supplied by the caller, and
 * short or long toasts centred vertically on screen. No state is kept, and each call builds and
 * shows its own dialog or toast.
 */
package com.bellanor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public class MessageBox 
{	
	public static void AlertMessageOK(String pTitle, String pMessage, Context pContext)
	{
		AlertDialog.Builder wAlertDialog = new AlertDialog.Builder(pContext);
		if (pTitle != "")
			wAlertDialog.setTitle(pTitle);
		if (pMessage != "")
			wAlertDialog.setMessage(pMessage);
		// The Ok listener does nothing, because a dialog button click closes the dialog by itself.
		wAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		wAlertDialog.show();
	}

	public static void AlertMessageYesNo(String pTitle, String pMessage, DialogInterface.OnClickListener pYesListener, DialogInterface.OnClickListener pNoListener, Context pContext)
	{
		AlertDialog.Builder wAlertDialog = new AlertDialog.Builder(pContext);
		if (pTitle != "")
			wAlertDialog.setTitle(pTitle);
		if (pMessage != "")
			wAlertDialog.setMessage(pMessage);
		// The button labels are fixed Spanish text, and each click goes straight to the listener
		// the caller passed in.
		wAlertDialog.setPositiveButton("Si", pYesListener);
		wAlertDialog.setNegativeButton("No", pNoListener);

		wAlertDialog.show();
	}
	
	public static void ToastShortMessage(String pMessage, Context pContext)
	{
		Toast toast= Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT);
		// CENTER_VERTICAL with zero offsets puts the toast in the middle of the screen height
		// instead of its usual place near the bottom.
		toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
		toast.show();
	}
	
	public static void ToastLongMessage(String pMessage, Context pContext)
	{
		Toast toast= Toast.makeText(pContext, pMessage, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
		toast.show();
	}
}
