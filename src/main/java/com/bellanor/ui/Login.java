/*
 * Runs the login screen: it checks that both form fields are filled, sends the credentials to a
 * SOAP login service on a worker thread, and decrypts parts of the reply into a Usuario. From that
 * Usuario it builds a SIP account and saves it in the local database. The result reaches the UI
 * thread through a Handler message. On success, updateApplication compares the installed version
 * name with one fetched from the user's update URL, then either prompts for an update or starts
 * SipHome through iniciarApp. lastestVersion and appInfo are written on the worker thread before
 * the message is posted, and read on the UI thread after it.
 */
package com.bellanor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellanor.R;
import com.bellanor.api.SipProfile;
import com.bellanor.db.DBAdapter;
import com.bellanor.models.Usuario;
import com.bellanor.ui.validator.EditTextValidator;
import com.bellanor.ui.validator.FocusChange;
import com.bellanor.utils.AlgoritmoAES;
import com.bellanor.utils.ApplicationInformation;
import com.bellanor.utils.Log;
import com.bellanor.utils.PreferencesWrapper;
import com.bellanor.webservice.ConnectionURLThread;
import com.bellanor.webservice.WebServiceConnector;
import com.bellanor.webservice.WebServiceException;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Login extends Activity {
	private EditText wTxtUserName;
	private EditText wTxtPassword;
	private List<EditText> formFields = new ArrayList<EditText>();
	public static final String LAST_ACTIVITY = "lastActivity";
	public static final String POSPAGO_PREF = "pospago_value";

	/**
	 * Static so it stays available after onCreate; iniciarApp writes the network and priority
	 * settings through it.
	 */
	public static SharedPreferences prefs;
	
	private DBAdapter database;

	private static final String THIS_FILE = "LOGIN";
	private LoadingBox loadingBox = null;

	private Drawable error_indicator;
    private ApplicationInformation appInfo;
    /**
     * Set on the worker thread before the success message is posted, so updateApplication reads
     * the value for this login; it is empty when there is no update URL or the fetch fails.
     */
    private String lastestVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

	    error_indicator = getResources().getDrawable(R.drawable.emo_im_yelling);
	    
	    // Drawables draw nothing until bounds are set, so this gives it exactly its intrinsic
	    // size.
	    error_indicator.setBounds(new Rect(0, 0, error_indicator.getIntrinsicWidth(), error_indicator.getIntrinsicHeight()));
	    
		wTxtUserName = (EditText) findViewById(R.id.login_txtUser);
		wTxtPassword = (EditText) findViewById(R.id.login_txtPassword);

		loadingBox = new LoadingBox(this);
		wTxtUserName.setOnFocusChangeListener(new FocusChange(
				this, wTxtUserName));
		wTxtPassword.setOnFocusChangeListener(new FocusChange(
				this, wTxtPassword));
		database = new DBAdapter(this);
		// validateAll checks exactly these two fields; a field not added here is never validated.
		formFields.add(this.wTxtUserName);
		formFields.add(this.wTxtPassword);
		
		// If the package lookup fails, the label keeps whatever text the layout gives it.
		try {
		    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
		      0);
		    
		    TextView wLblVersion = (TextView) findViewById(R.id.login_lblVersion);
		    wLblVersion.setText("v" + packageInfo.versionName.toString());
		  } catch (PackageManager.NameNotFoundException e) {
		  }
	}

	public void btnLogin_Click(View v) {
		try {
			// On a validation failure only the warning is shown and no thread is started.
			if (!EditTextValidator.validateAll(formFields)) {
				new AlertDialog.Builder(this).setTitle(R.string.warning)
						.setMessage(getString(R.string.Msg_campos_requeridos))
						.setPositiveButton(R.string.ok, null).show();
			} else {
				loadingBox.show();

				// This outer thread waits for LoginThread so the UI thread never blocks. It polls
				// checking every 100 ms; LoginThread clears checking in each outcome it handles.
				Thread wThread = new Thread(new Runnable() {
					public void run() {
						LoginThread loginThread = new LoginThread();
						loginThread.start();

						while (loginThread.checking) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}

						// In every handled outcome LoginThread sets sendResult together with
						// checking, so this check passes once the loop ends.
						if (loginThread.sendResult) {
							if (loginThread.getUsuario() != null) {
								// debe de actualizar? la ultima version se consulta aqui, fuera del hilo principal
								lastestVersion = getLastestVersion(loginThread.getUsuario().getUrlUpdate());
								Message wMessage = Message.obtain();
								wMessage.obj = loginThread.getUsuario();
								wMessage.what = 0;
								handler.sendMessage(wMessage);
							} else {
								loadingBox.hide();
								Message wMessage = Message.obtain();
								// The failure text can be null (for example, an exception without
								// a message); the handler then shows nothing.
								wMessage.obj = loginThread.getMsg();
								wMessage.what = 0;
								handler.sendMessage(wMessage);
							}
						}
					}
				});

				wThread.start();
			}
		} catch (Exception e) {
			loadingBox.hide();
		}
	}

	/**
	 * Logs in and converts the reply into a Usuario and a stored SIP account. usuario and msg are
	 * always assigned before the volatile checking flag is cleared, so the polling thread sees
	 * them once it reads checking as false.
	 */
	public class LoginThread extends Thread {
		public volatile boolean sendResult = false;
		private Usuario usuario;
		public volatile boolean checking = true;

		private String msg;
		
		public void run() {
			try {
				// The service reads these arguments by position: user, password, the OS name, and
				// two empty values.
				List<Object> attributes = new ArrayList<Object>();
				attributes.add(wTxtUserName.getText().toString());
				attributes.add(wTxtPassword.getText().toString());
				// SO por defecto: Android
				attributes.add("Android");
				attributes.add("");
				attributes.add("");

				WebServiceConnector wsc = new WebServiceConnector(Login.this,
						WebServiceConnector.LOGIN);
				// A null response means the service rejected the credentials, which leads to the
				// Msg_usuario_pass text below.
				SoapObject response = wsc.getSoapObjectResponse(attributes);

				// Obteniendo la clave de encriptacion desde
				// res/values/strings.xml
				String wClaveEncriptacion = getResources().getString(
						R.string.clave_encriptacion);

				// Creando el objeto para desencriptar
				AlgoritmoAES wAlgoritmoAES = new AlgoritmoAES(
						wClaveEncriptacion.getBytes());

				if (response != null) {
					// Any parse, decrypt or database failure inside this block makes the login
					// fail, with the exception's message as the text shown.
					try {
						usuario = new Usuario();
						usuario.setIDUsuario(Integer.parseInt(response
								.getProperty("IDUsuario").toString()));
						// Only nroLinea, ipAsterix and passAsterix arrive encrypted; they are
						// decrypted with the AES key taken from the string resources, while the
						// other fields are read as plain text.
						String wNroLinea = wAlgoritmoAES.desencriptar(response
								.getProperty("nroLinea").toString());
						usuario.setNroLinea(wNroLinea);
						usuario.setDisplayName(response.getProperty(
								"displayName").toString());
						String wIpAsterix = wAlgoritmoAES
								.desencriptar(response.getProperty("ipAsterix")
										.toString());
						usuario.setIpAsterix(wIpAsterix);
						usuario.setStun(response.getProperty("stun").toString());
						usuario.setEmail(response.getProperty("email")
								.toString());

						String wPassAsterix = wAlgoritmoAES
								.desencriptar(response.getProperty(
										"passAsterix").toString());
						usuario.setPassAsterix(wPassAsterix);
						usuario.setRegister(Integer.parseInt(response
								.getProperty("register").toString()));
						usuario.setPriority(Integer.parseInt(response
								.getProperty("priority").toString()));
						usuario.setUrlUpdate(response.getProperty("urlUpdate")
								.toString());

						usuario.setShowNumber(Integer.parseInt(response
								.getProperty("showNumber").toString()));
						usuario.setUrlBellaNorMobile(response.getProperty(
								"urlBellaNorMobile").toString());

						// A secondary lookup finds the user id by user name and then reads that
						// user's data. Any failure here, including an empty id, sets pin and the
						// external line to "-" instead of failing the login.
						try {
							WebServiceConnector wsNroLineaExt = new WebServiceConnector(
									Login.this, WebServiceConnector.CONSULTAR_DATOS_USUARIO);
							String wUsuarioID = wsNroLineaExt
									.callWebServiceUsuarioIdByUserName(wTxtUserName
											.getText().toString());
							if (wUsuarioID != null && wUsuarioID.length() != 0) {
								SoapObject responseNroLineaExt = wsNroLineaExt
										.callWebServiceConsultarDatosUsuario(wUsuarioID);

								String wNumeroLinea = responseNroLineaExt
										.getProperty("NumeroLinea").toString();
								if (wNumeroLinea == null) {
									wNumeroLinea = "";
								}
								usuario.setNroLineaExterno(wNumeroLinea);

								String wPin = responseNroLineaExt.getProperty(
										"Pin").toString();
								if (wPin == null) {
									wPin = "";
								}
								usuario.setPin(wPin);

							} else {
								throw new Exception(
										"No se pudo determinar el usuario.");
							}
						} catch (Exception e) {
							usuario.setPin("-");
							usuario.setNroLineaExterno("-");
						}

						
						SipProfile account = new SipProfile();

						// The display name depends on priority: 50 gives "Fono-Web", while 100 or
						// more gives "Ip-Tel".
						if (usuario.getPriority() < 100) {
							account.display_name = "Fono-Web";
						} else {
							account.display_name = "Ip-Tel";
						}

						// For line L and server H this produces "<sip:L@H>"; the registrar "sip:H"
						// also serves as the only proxy.
						account.acc_id = "<sip:" + usuario.getNroLinea() + "@"
								+ usuario.getIpAsterix() + ">";
						account.wizard = "BASIC";
						String regUri = "sip:" + usuario.getIpAsterix();
						
						account.reg_uri = regUri;
						account.proxies = new String[] { regUri };
						
						account.realm = "*";
						account.username = usuario.getNroLinea();
						account.data = usuario.getPassAsterix();
						account.scheme = "Digest";
						account.datatype = 0;
						account.transport = 1;
						
						// The close in finally releases the database even if the insert throws;
						// that exception then reaches the catch below and fails the login.
						database.open();
						try {
							database.insertAccount(account);
						} finally {
							database.close();
						}
						
						sendResult = true;
						checking = false;

					} catch (Exception e) {
						usuario = null;
						sendResult = true;
						this.msg = e.getMessage();
						checking = false;
					}
				} else {
					sendResult = true;
					this.msg = getString(R.string.Msg_usuario_pass);
					checking = false;
				}
			} catch (WebServiceException wse) {
				sendResult = true;

				this.msg = wse.getMessage();
				checking = false;
			}
		}

		public Usuario getUsuario() {
			return usuario;
		}

		public void setUsuario(Usuario usuario) {
			this.usuario = usuario;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	/**
	 * This Handler is created while the activity is built on the main thread, so handleMessage
	 * runs there. A Usuario starts the version check, any other non-null object is shown as text,
	 * and a null object is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj instanceof Usuario) {
					
					updateApplication((Usuario) msg.obj);
				} else if (msg.obj != null) {
					mostrarMensaje(msg.obj.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				mostrarMensaje(e.getMessage());
			}
		}
	};
	
 
	/**
	 * Hides the loading box before showing the dialog. Failures are only printed, for example when
	 * the window can no longer show a dialog.
	 */
	private void mostrarMensaje(String msg) {
		try {
			loadingBox.hide();
			new AlertDialog.Builder(this).setTitle(R.string.warning)
					.setMessage(msg).setPositiveButton(R.string.ok, null)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Closing first means the open below starts from a fresh connection, whatever state an
		// earlier call left it in.
		database.close();
		
		try {
			database.open();
			// Only the first account returned is deleted, which removes the one this screen stored
			// at the last login.
			List<SipProfile> accountsList = database.getListAccounts(true);
			if(accountsList != null){
				if (accountsList.size() > 0) {
					SipProfile account = accountsList.get(0);
					database.deleteAccount(account);
				}
			}
			
			//stop sip service
			Intent it = new Intent("com.bellanor.service.ACTION_SIP_CAN_BE_STOPPED");
	        sendBroadcast(it);
	        // Clearing this static lets SipHome start its service again after the next login.
	        SipHome.serviceIntent = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			loadingBox.hide();
			// Emptied here so the password is gone when the user returns; iniciarApp reads it
			// before starting SipHome, which runs before onStop.
			wTxtPassword.setText("");
		} catch (Exception e) {
		}
	}

	/**
	 * compare is false only when the installed version is older. If appInfo is null, no prompt is
	 * shown and the app starts. When requerido is 0, Cancel continues into the app; any other
	 * value offers only OK, which opens the download URL.
	 */
	public void updateApplication(final Usuario usuario) {
		try {
			
			String compareVersion = lastestVersion;
			String installedVersion = this.getVersionCode();
			
			// For example, installed "1.2" against latest "1.3" gives false, and the user is
			// prompted.
			boolean compare = this.versionCompare(installedVersion, compareVersion);
			
			if ( !compare && appInfo != null) {

			    if (appInfo.getRequerido() == 0) {
			    	loadingBox.hide();
			    	new AlertDialog.Builder(this)
			        .setTitle(R.string.warning)
			        .setMessage(R.string.Msg_nuevaVersion)
			        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
					    	Intent updateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(appInfo.getDescriptorURL()));
					    	startActivity(updateIntent);
						}
			        	
			        })
			        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								iniciarApp(usuario);
							}
			        		
			        	})
			        .show();
			    }else{
			    	loadingBox.hide();
			    	new AlertDialog.Builder(this)
			        .setTitle(R.string.warning)
			        .setMessage(R.string.Msg_nuevaVersion_requerida)
			        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
					    	Intent updateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(appInfo.getDescriptorURL()));
					    	startActivity(updateIntent);
						}
			        	
			        })
			        .show();
			    }
			    
			}else{
				iniciarApp(usuario);
			}
		} catch (Exception e) {
			e.printStackTrace();
			iniciarApp(usuario);
		}
	}
	
	
	/**
	 * Returns true unless the installed version is older, comparing numbers part by part over the
	 * installed version's parts. "1.2" against "1.10" returns false because 2 < 10. "1.2" against
	 * "1.2.1" returns true. If latest is "", split gives [""], parseInt throws
	 * NumberFormatException, and the method returns true, so no prompt appears.
	 */
	private boolean versionCompare(String installedVersion, String compareVersion)
	{
	    String[] installedVer = split(installedVersion, ".");
	    String[] compareVer = split(compareVersion, ".");

	    for(int i=0, l=installedVer.length; i <l; i++)
	    try
	    {
	        if(Integer.parseInt(installedVer[i]) > Integer.parseInt(compareVer[i])) return true;
	        else if(Integer.parseInt(installedVer[i]) < Integer.parseInt(compareVer[i])) return false;
	    }
	    catch(NumberFormatException nfe)
	    {
	        return true;
	    }
	    return true;
	}
	

	/**
	 * Counts the delimiters first to size the array, then fills it. Adding a trailing delimiter
	 * captures the last piece, so "1.2.3" gives ["1","2","3"]. Repeated delimiters yield empty
	 * pieces, so "1..2" gives ["1","","2"]. A leading delimiter gives a first piece of " ", so
	 * ".5" gives [" ","5"].
	 */
	private static String[] split(String strString, String strDelimiter)
	{
	    int iOccurrences = 0;
	    int iIndexOfInnerString = 0;
	    int iIndexOfDelimiter = 0;
	    int iCounter = 0;
	 
	    if (strString == null)
	    {
	        throw new IllegalArgumentException("Input string cannot be null.");
	    }
	    if (strDelimiter.length() <= 0 || strDelimiter == null)
	    {
	        throw new IllegalArgumentException("Delimeter cannot be null or empty.");
	    }
	     
	    //Handle if the string starts with delimiter
	    if(strString.startsWith(strDelimiter))
	    {                            
	        strString = " " + strString;
	    }
	    strString += strDelimiter;
	     
	    while((iIndexOfDelimiter = strString.indexOf(strDelimiter, iIndexOfInnerString)) != -1)
	    {
	        iOccurrences += 1;
	        iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
	    }
	 
	    String[] strArray = new String[iOccurrences];       
	    iIndexOfInnerString = 0;       
	    iIndexOfDelimiter = 0;
	 
	    while((iIndexOfDelimiter = strString.indexOf(strDelimiter, iIndexOfInnerString))!= -1)
	    {
	        strArray[iCounter] = strString.substring(iIndexOfInnerString, iIndexOfDelimiter);                
	        iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
	        iCounter++;
	    }
	 
	    return strArray;
	}	
	
	/**
	 * Writes the network and STUN settings and stores the priority under POSPAGO_PREF, then starts
	 * SipHome. The user name and password come from the fields, which still hold them because
	 * onStop runs only after startActivity.
	 */
	private void iniciarApp(Usuario usuario)
	{
		try {
			loadingBox.hide();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("use_3g_in", true);
			editor.putBoolean("use_3g_out", true);
			editor.putBoolean("enable_stun", true);
			PreferencesWrapper pw = new PreferencesWrapper(this);
			pw.setPreferenceStringValue("stun_server",
					usuario.getStun());
			
			editor.putInt(POSPAGO_PREF, usuario.getPriority());
			editor.commit();

			final Intent myIntent = new Intent(this, SipHome.class);
			myIntent.putExtra("nroLinea", usuario.getNroLinea());
			myIntent.putExtra("displayName", usuario.getDisplayName());
			myIntent.putExtra("IDUsuario", usuario.getIDUsuario());
			myIntent.putExtra("userName", wTxtUserName.getText().toString());
			myIntent.putExtra("password", wTxtPassword.getText().toString());
			myIntent.putExtra("pospago", usuario.getPriority());
			myIntent.putExtra("showNumber", usuario.getShowNumber());
			myIntent.putExtra("urlBellaNorMobile", usuario.getUrlBellaNorMobile());
			myIntent.putExtra("nroLineaExterno", usuario.getNroLineaExterno());
			myIntent.putExtra("pin", usuario.getPin());
			startActivity(myIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	public void btnOlvide_Click(View v) {
		try {
			Intent myIntent = new Intent(this, RecupararPass.class);
			startActivity(myIntent);
		} catch (Exception e) {
			Log.d(THIS_FILE, "Error " + e.getMessage());
		}
	}

	// Get the version code of the Installed App
	public String getVersionCode() {
		PackageManager pm = this.getPackageManager();
		String s = "";
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			s = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	// Get the last Version of the Application
	private String getLastestVersion(String urlUpdate) {
		if (urlUpdate != null) {
			try {
				ConnectionURLThread connectionURLThread = new ConnectionURLThread();
				connectionURLThread.start();
				connectionURLThread.get(urlUpdate);

				while (connectionURLThread.sending) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException ie) {
					}
				}

				if (connectionURLThread.sendResult) {
					String[] applications = connectionURLThread.responseContent
							.split("\r\n");
					int count = -1;

					for (int i = 0; i < applications.length; i++) {
						String[] info = applications[i].split(",");
						if (info.length > 1) {
							count = i;
						}
					}

					// count stays -1 when no line has a comma, and appInfo then keeps its earlier
					// value.
					if (count >= 0) {
						String[] info = applications[count].split(",");

						appInfo = new ApplicationInformation(info[0], info[1]);
						if (info.length > 2) {
							appInfo.setRequerido(Integer.parseInt(info[2]));
						}
					}

					connectionURLThread.stopThread();
					return appInfo.getVersion();
				} else {
					connectionURLThread.stopThread();
				}
			} catch (Exception e) {
				System.out.println("ERROR: " + e.getClass());
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Opens the registration page in the browser; the new-task flag starts the viewer in its own
	 * task.
	 */
	public void btnRegistrarse_Click(View v) {
		Intent ite = new Intent(Intent.ACTION_VIEW);
		ite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ite.setData(Uri.parse("http://www.telefonia.example/alta/registracion.jsp"));
		startActivity(ite);
	}
}
