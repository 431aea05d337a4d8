/*
 * Initializes ACRA crash reporting when the application process starts, configured by the
 * annotation below.
 */
package com.bellanor.ui;

import android.app.Application;

import com.bellanor.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * DIALOG mode asks the user before sending a report, using the crash_dialog string resources.
 */
@ReportsCrashes
(
	      forceCloseDialogAfterToast = true,
	      formKey = "",
	      formUri = "",
	      includeDropBoxSystemTags = true,
	      mailTo = "reportes@soporte.example", 
	      mode = ReportingInteractionMode.DIALOG,
	      resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
	      resDialogIcon = android.R.drawable.ic_dialog_alert,
	      resDialogOkToast = R.string.crash_dialog_ok_toast,
	      resDialogText = R.string.crash_dialog_text,
	      resDialogTitle = R.string.crash_dialog_title,
	      resNotifIcon = android.R.drawable.ic_dialog_alert,
	      resNotifText = R.string.crash_notif_text,
	      resNotifTickerText = R.string.crash_notif_ticker_text,
	      resNotifTitle = R.string.crash_notif_title,
	      resToastText = R.string.crash_toast_text
	)

public class MyApp extends Application {

	   @Override
	    public void onCreate() {
	        super.onCreate();
	        // Runs right after super.onCreate, so ACRA catches crashes in any code that runs
	        // later.
	        ACRA.init(this);
	    }
	    
}
