/*
 * Changes a user's password using three input fields. The typed current password is compared with
 * the "password" extra of the launching intent, and the new password with its repeat. Only when
 * both match does a worker thread send the "IDUsuario" extra and the new password to the web
 * service. A second thread polls the worker and posts the outcome to handler on the UI thread,
 * which shows a success dialog that ends the activity or a warning with the service's message.
 */
package com.bellanor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.ui.validator.FocusChange;
import com.bellanor.webservice.WebServiceConnector;
import com.bellanor.webservice.WebServiceException;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * Activity que se invoca a través de un intent para cambiar el password de un usuario. 
 * El usuario debe ingresar su contraseña actual y la nueva, la cual es ingresada dos veces 
 * para confirmar al activity. 
 *
 */
public class ChangePasswordActivity extends Activity{
	private Drawable error_indicator;
	private EditText currPassword;
	private EditText newPasswd;
	private EditText repeatNewPasswd;
	private LoadingBox loadingBox = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		error_indicator = getResources().getDrawable(R.drawable.emo_im_yelling);
		error_indicator.setBounds(new Rect(0, 0, error_indicator.getIntrinsicWidth(), error_indicator.getIntrinsicHeight()));
						
		currPassword = (EditText)findViewById(R.id.changePassword_txtCurrentPassword);
		currPassword.setOnFocusChangeListener(new FocusChange(this, currPassword));
		newPasswd = (EditText)findViewById(R.id.changePassword_txtNewPassword);
		newPasswd.setOnFocusChangeListener(new FocusChange(this, newPasswd));
		repeatNewPasswd = (EditText)findViewById(R.id.changePassword_txtRepeatPassword);
		repeatNewPasswd.setOnFocusChangeListener(new FocusChange(this, repeatNewPasswd));		

		loadingBox = new LoadingBox(this);
	}
	
	public void btnOk_Click (View v) {
		// getExtras returns null when the intent has no extras; getString returns null for a
		// missing key, and equals(null) is false, so the wrong-password warning is shown.
		Bundle extras = getIntent().getExtras();
		String password = extras.getString("password");
		// The current password is checked before the confirmation, so a wrong current password is
		// reported even when the new ones differ.
		if (!currPassword.getText().toString().equals(password)) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(getString(R.string.Msg_error_password))
			.setPositiveButton(R.string.ok, null).show();
		} else if (!newPasswd.getText().toString().equals(repeatNewPasswd.getText().toString())) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(getString(R.string.Msg_error_confirmacion))
			.setPositiveButton(R.string.ok, null).show();
		} else {
			// The box stays up until handler receives a message from the polling thread.
			loadingBox.show();
			// This outer thread polls the volatile checking flag every 100 ms, keeping the service
			// call and the waiting off the UI thread.
			Thread wThread = new Thread(new Runnable(){
				@Override
				public void run() {
					ChangePassThread changePassThread = new ChangePassThread();
					changePassThread.start();
					while (changePassThread.checking){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// A false reply without an exception leaves getMsg() null, so handler only
					// hides the loading box.
					if (changePassThread.sendResult){
						if (changePassThread.isRes()){
							//Send result to handler
							Message wMessage = Message.obtain();
							// handler tells success from failure by this "OK" text alone; what is
							// 0 in both branches.
							wMessage.obj = "OK";
							wMessage.what = 0;
							handler.sendMessage(wMessage);
						} else {
							//Send result to handler
							Message wMessage = Message.obtain();
							wMessage.obj = changePassThread.getMsg();
							wMessage.what = 0;
							handler.sendMessage(wMessage);
						}
					}
				}});
			wThread.start();
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; "OK" leads to
	 * cambioPass, other non-null text to mostrarMensaje, null just hides the box.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj.toString().equals("OK")) {
				cambioPass();
			} else if (msg.obj != null) {				
				mostrarMensaje(msg.obj.toString());
			}else {
				loadingBox.hide();
			}
		}
	};
	
	/**
	 * Muestra dialogo con mensaje informativo
	 * @param msg
	 */
	private void mostrarMensaje(String msg) {
		loadingBox.hide();
		new AlertDialog.Builder(this)
		.setTitle(R.string.warning)
		.setMessage(msg)
		.setPositiveButton(R.string.ok, null).show();		
	}
	
	/**
	 * Muestra mensaje de confirmación de cambio de password exitoso
	 */
	private void cambioPass() {
		loadingBox.hide();
		new AlertDialog.Builder(this)
		.setTitle(R.string.save)
		.setMessage(getString(R.string.Msg_exito))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity ends only after the user acknowledges success.
				finish();
			}
		}).show();
	}
	
	
	public void btnCancel_Click (View v){
		finish();
	}
	
	/**
	 * Thread que notifica el cambio de password.
	 *
	 */
	public class ChangePassThread extends Thread {
		private String msg;
		public volatile boolean sendResult = false;
		public volatile boolean checking = true;
		private boolean res = false;
		
		public void run(){
			try {
				List<Object> attributes = new ArrayList<Object>();
				// Bundle.getInt returns 0 when "IDUsuario" is absent, so 0 would then be sent as
				// the user id.
				attributes.add(getIntent().getExtras().getInt("IDUsuario"));
				attributes.add(newPasswd.getText().toString());
				WebServiceConnector wsc = new WebServiceConnector(ChangePasswordActivity.this, WebServiceConnector.CAMBIAR_PASSWORD);							
				SoapPrimitive response = wsc.getSoapPrimitiveResponse(attributes);
				// parseBoolean gives true only for "true" in any letter case; any other reply
				// counts as failure.
				res = Boolean.parseBoolean(response.toString());
				sendResult = true;
				// checking is written last so that res and sendResult are visible to the poller
				// once it sees false.
				checking = false;
			} catch (WebServiceException e){
				sendResult = true;
				msg = e.getMessage();
				checking = false;
			}
		}

		public boolean isRes() {
			return res;
		}

		public void setRes(boolean res) {
			this.res = res;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	
}
