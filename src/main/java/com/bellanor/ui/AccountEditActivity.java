/*
 * Lets a user fill in a registration form and submit it to a web service. onCreate looks up six
 * text fields and gives each one a check that runs when it loses focus and flags it if it is
 * empty. It also attaches a format check to the email field and collects five of the fields into
 * formFields. On the register click the form is validated and the two passwords are compared. A
 * worker thread then makes the service call while a second thread polls it and posts the outcome
 * to handler, which shows a success dialog that closes the activity, or a warning.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.ui.validator.EditTextValidator;
import com.bellanor.webservice.WebServiceConnector;
import com.bellanor.webservice.WebServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapPrimitive;

public class AccountEditActivity extends Activity {
	private Drawable error_indicator;
	private EditText txtUserName;
	private EditText txtName;
	private EditText txtApellido;
	private EditText txtEmail;
	private EditText txtPassword;
	private EditText txtRepeatPassword;	
	private Button okButton;
	private EditText txtCalle;
	private EditText txtCity;
	private EditText txtProv;
	private EditText txtCountry;
	private EditText txtCodPostal;
	
	/**
	 * Shown when a request starts; hidden by every branch of handler and by the catch in
	 * btnRegistrarse_Click.
	 */
	private LoadingBox loadingBox = null;
	
	/**
	 * Fields checked together by EditTextValidator.validateAll before sending; txtRepeatPassword
	 * is not included, so it is checked only by the equality test in validatePasswordConfirmation.
	 */
	private List<EditText> formFields = new ArrayList<EditText>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit);
		Button cancelButton= (Button)findViewById(R.id.account_edit_btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		error_indicator = getResources().getDrawable(R.drawable.emo_im_yelling);
		// A Drawable needs bounds before it can be drawn; this gives it its intrinsic size.
		error_indicator.setBounds(new Rect(0, 0, error_indicator.getIntrinsicWidth(), error_indicator.getIntrinsicHeight()));
	
		loadingBox = new LoadingBox(this); 
		
		// Kept as a field so InputValidator can enable or disable it as the email text changes.
		okButton = (Button)findViewById(R.id.account_edit_btn_Ok);
		txtUserName = (EditText)findViewById(R.id.account_edit_txtUserName);
		txtUserName.setOnFocusChangeListener(new FocusChange(txtUserName));
		
		txtPassword = (EditText)findViewById(R.id.account_edit_txtPassword);
		txtPassword.setOnFocusChangeListener(new FocusChange(txtPassword));
		
		txtRepeatPassword = (EditText)findViewById(R.id.account_edit_txtRepeatPassword);
		txtRepeatPassword.setOnFocusChangeListener(new FocusChange(txtRepeatPassword));
		
		txtApellido = (EditText)findViewById(R.id.account_edit_txtApellido);
		txtApellido.setOnFocusChangeListener(new FocusChange(txtApellido));
		
		txtName = (EditText)findViewById(R.id.account_edit_txtName);
		txtName.setOnFocusChangeListener(new FocusChange(txtName));
		
		txtEmail = (EditText)findViewById(R.id.account_edit_txtEmail);
		txtEmail.setOnFocusChangeListener(new FocusChange(txtEmail));
		// Only the email field gets a text watcher, which is why InputValidator's switch handles
		// just that id.
		txtEmail.addTextChangedListener(new InputValidator(txtEmail));
		
		formFields.add(txtUserName);
		formFields.add(txtPassword);
		formFields.add(txtApellido);
		formFields.add(txtName);
		formFields.add(txtEmail);
	}	

		
	
	/**
	 * Accion asociada al evento clic del boton registrarse
	 * @param v
	 */
	public void btnRegistrarse_Click (View v){
		try {	
			// Required fields are checked first and the password match second; a failure at either
			// step shows a dialog and nothing is sent.
			if (!EditTextValidator.validateAll(formFields)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(getString(R.string.Msg_campos_requeridos))
				.setPositiveButton(R.string.ok, null).show();			    
			} else {
				if(validatePasswordConfirmation(txtPassword.getText().toString(), txtRepeatPassword.getText().toString())) {
					// The box stays up until handler receives a message from the polling thread.
					loadingBox.show();
					// This outer thread waits on RegistrarseThread by polling its volatile
					// checking flag every 100 ms, so the click handler returns at once and the UI
					// thread is not blocked by the service call.
					Thread wThread = new Thread(new Runnable(){
						@Override
						public void run() {
							RegistrarseThread registrarseThread = new RegistrarseThread();
							registrarseThread.start();
							while (registrarseThread.checking){
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// If the service answers false without an exception, getMsg() is still
							// null, so the message carries a null obj and handler only hides the
							// loading box, with no dialog.
							if (registrarseThread.sendResult){
								if (registrarseThread.isRes()){
									//Send result to handler
									Message wMessage = Message.obtain();
									// handler tells success from failure by this "OK" text alone;
									// what is 0 in both branches.
									wMessage.obj = "OK";
									wMessage.what = 0;
									handler.sendMessage(wMessage);
								} else {
									//Send result to handler
									Message wMessage = Message.obtain();
									wMessage.obj = registrarseThread.getMsg();
									wMessage.what = 0;
									handler.sendMessage(wMessage);
								}
							}
						}});
					wThread.start();
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Hides the box in case it was already shown when the exception arose.
			loadingBox.hide();
		}		
	}
	
	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler posts to the main looper and dialogs can be shown here; "OK" leads to
	 * grabado, other non-null text to mostrarMensaje, null just hides the box.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj.toString().equals("OK")) {
				grabado();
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
	 * Muestra mensaje de confirmación de registro exitoso
	 */
	private void grabado() {
		loadingBox.hide();
		new AlertDialog.Builder(this)
		.setTitle(R.string.save)
		.setMessage(getString(R.string.Msg_exito))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity closes only after the user acknowledges the success dialog.
				finish();
			}
		}).show();
	}
	
	/**
	 * Valida que el password coincida con la confirmación
	 * @param password
	 * @param passwordConfirm
	 * @return
	 */
	private boolean validatePasswordConfirmation (String password, String passwordConfirm) {
		boolean result = true;
		// String.equals is exact and case-sensitive: "abc" and "ABC" fail the check.
		if (!password.equals(passwordConfirm)) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(getString(R.string.Msg_error_confirmacion))
			.setPositiveButton(R.string.ok, null).show();
			result = false;
		}
		return result;
	}
	
	private class FocusChange implements View.OnFocusChangeListener {
		private EditText et;
		
		private FocusChange(EditText et) {
			this.et = et;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// length() counts every character, so a field holding only spaces is not flagged.
			if (!hasFocus && et.length() == 0) { 
				et.setError(getString(R.string.msg_requerido));
			}
		}
	}
	
	private class InputValidator implements TextWatcher {
		private EditText et;
		private InputValidator(EditText et) {
			this.et = et;
		}
		@Override
		public void afterTextChanged(Editable s) {	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the field returns early, leaving the OK button in whatever state the last
			// check set.
			if (s.length() == 0) {
				return;
			} else {
				switch (et.getId()) {
				case R.id.account_edit_txtEmail:
					if(!Pattern.matches(".+@.+\\.[a-z]+", s)){
						et.setError(getString(R.string.Msg_errorMail));
						okButton.setEnabled(false);
					} else {
						okButton.setEnabled(true);
					}
					break;
				default:
					break;
				}	
			}	
		}	
	}
	
	/**
	 * Thread que registra el usuario de forma asincronica.
	 *
	 */
	public class RegistrarseThread extends Thread {
		private String msg;
		public volatile boolean sendResult = false;
		public volatile boolean checking = true;
		private boolean res = false;
		
		public void run(){
			try {
				// Fourteen entries passed to the service call in list order: the first five come
				// from the form, the other nine are fixed values.
				List<Object> attributes = new ArrayList<Object>();
				attributes.add(txtUserName.getText().toString());
				attributes.add(txtPassword.getText().toString());
				attributes.add(txtApellido.getText().toString());
				attributes.add(txtName.getText().toString());
				attributes.add(txtEmail.getText().toString());
				attributes.add(".");
				attributes.add(0);
				attributes.add("0");
				attributes.add(".");
				attributes.add(".");
				attributes.add("web");
				attributes.add("web");
				attributes.add("web");
				attributes.add("0");
				WebServiceConnector wsc = new WebServiceConnector(AccountEditActivity.this, WebServiceConnector.CREAR_USUARIO);							
				SoapPrimitive response = wsc.getSoapPrimitiveResponse(attributes);
				// parseBoolean gives true for "true" in any letter case and false for anything
				// else, such as "1".
				res = Boolean.parseBoolean(response.toString());
				sendResult = true;
				// checking is written last; because it is volatile, the poller that sees false
				// also sees res and sendResult written before it.
				checking = false;
			} catch (WebServiceException e){
				sendResult = true;
				// The exception text travels to handler through getMsg and is shown by
				// mostrarMensaje; a null text only hides the box.
				msg = e.getMessage();
				checking = false;
			}
		}
		
		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public boolean isRes() {
			return res;
		}
		
		public void setRes(boolean res) {
			this.res = res;
		}
	}
	
}
