/*
 * Lets the user ask for their password to be emailed. The user types an address, a pattern check
 * gates the request, and a background thread sends the URL-encoded address to a web service. That
 * worker waits on ConnectionURLThread's sending flag, then passes a result text through the
 * handler to the UI thread. There mostrarMensaje hides the loading box and shows a dialog whose OK
 * button closes the activity. Leaving the field empty marks it as required and disables the send
 * button.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bellanor.R;
import com.bellanor.utils.Log;
import com.bellanor.webservice.ConnectionURLThread;

import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * <p>
 * Presenta al usuario un formulario donde teclea el correo electronico al cual se enviara su
 * contrase&ntilde;a.
 * <p>
 * Manda la petici&oacute;n al servidor y se termina el activity.
 * <p>
 * <p>
 * Metodos
 * <ul>
 * <li>btnCancel_Click</li>
 * <li>btnRecuperar_Click</li>
 * <li>mostrarMensaje</li>
 */
public class RecupararPass extends Activity {
    private static final String THIS_FILE = "RECUPERAR_PASS";
    private EditText txtEmail;
    private Button btnRecuperar;
    private Drawable error_indicator;
    private LoadingBox loadingBox = null;
    /**
     * Built while the activity is created, so it is bound to the UI thread's looper, and the
     * worker thread can pass text here to be shown. Only obj is read; what is ignored, and a
     * message with null obj is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                mostrarMensaje(msg.obj.toString());
            }
        }
    };

    /*(non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recuperar_pass);
        error_indicator = getResources().getDrawable(R.drawable.emo_im_yelling);
        error_indicator.setBounds(new Rect(0, 0, error_indicator.getIntrinsicWidth(), error_indicator.getIntrinsicHeight()));
        txtEmail = (EditText) findViewById(R.id.recuperar_editEmail);
        // Acts only when focus leaves the field, so the button's state tracks whether anything was
        // typed. The listener reads btnRecuperar, which is assigned a few lines below, before any
        // focus change can fire.
        txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (txtEmail.length() == 0) {
                        txtEmail.setError(getString(R.string.msg_requerido));
                        btnRecuperar.setEnabled(false);
                    } else {
                        btnRecuperar.setEnabled(true);
                    }
                }
            }
        });
        btnRecuperar = (Button) findViewById(R.id.recuperar_btnRecuperar);
        loadingBox = new LoadingBox(this);
    }

    /**
     * muestra mensaje que se le mande como texto
     *
     * @param msg String
     */
    private void mostrarMensaje(String msg) {
        // Runs for both the success and the failure text, so the spinner started in
        // btnRecuperar_Click is always closed here.
        loadingBox.hide();
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Either outcome ends the activity once the user confirms.
                        finish();
                    }
                }).show();
    }

    /**
     * Terminar el activity.
     *
     * @param v View
     */
    public void btnCancel_Click(View v) {
        finish();
    }

    /**
     * Envia la peticion al webService para que nos envie por correo electronico la clave al correo
     * especificado en pantalla.
     *
     * @param v View
     */
    public void btnRecuperar_Click(View v) {
        try {
            // Hides the keyboard first so the error or the loading box stays visible.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
            if (!Pattern.matches(".+@.+\\.[a-z]+", txtEmail.getText().toString())) { //email invalido
                txtEmail.setError(getString(R.string.Msg_errorMail));
            } else {
                final String emailCodificado = URLEncoder.encode(txtEmail.getText().toString(), "UTF-8");
                loadingBox.show();
                // The network call and the wait run off the UI thread so the screen stays
                // responsive. This thread only reports back through the handler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionURLThread connectionURLThread = new ConnectionURLThread();
                        connectionURLThread.start();
                        connectionURLThread
                                .get("http://service.example/app/enviarNotificacion.do?method=enviarEmail&email="
                                        + emailCodificado + "&flex=true");
                        // espera a que termine el envio
                        while (connectionURLThread.sending) {
                            // Polls every millisecond until ConnectionURLThread clears sending;
                            // sendResult is read only after that.
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (connectionURLThread.sendResult) {
                            Message wMessage = Message.obtain();
                            wMessage.obj = getString(R.string.msg_envioEmail);
                            wMessage.what = 0;
                            handler.sendMessage(wMessage);
                        } else {
                            Message wMessage = Message.obtain();
                            wMessage.obj = getString(R.string.Msg_error_MandarEmail);
                            wMessage.what = 0;
                            handler.sendMessage(wMessage);
                        }
                        // Stopped after the result has been handed to the handler.
                        connectionURLThread.stopThread();
                    }
                });
                thread.start();
            }
        } catch (Exception ee) {
            // Failures before the worker starts are logged under THIS_FILE, and no dialog is
            // shown.
            ee.printStackTrace();
            Log.d(THIS_FILE, "Error " + ee.getMessage());
        }
    }
}
