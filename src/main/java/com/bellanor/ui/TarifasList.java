package com.bellanor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellanor.R;
import com.bellanor.models.Tarifa;
import com.bellanor.webservice.WebServiceConnector;
import com.bellanor.webservice.WebServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase que despliega la Lista de Tarifas
 */
public class TarifasList extends Activity {

	/* Lista de todas las TarifasList, incluyendo las filtradas */
	private static List<Tarifa> tarifaCollection;

	/* Cajetin de carga */
	private LoadingBox loadingBox = null;

	/* Control de tipo ListView en donde se cargaran todos las TarifasList */
	private ListView listViewTarifas;

	/* Control de tipo EditText donde se realizara el filtro de busqueda */
	private EditText txtSearch;

	/* Variable que almacena largo del texto de busqueda */
	private int searchLenght = 0;

	private List<Tarifa> tarifaFiltered = new ArrayList<Tarifa>();

	/* El contexto por defecto con el cual se enalzara la actividad actual */
	private Activity contextToBindTo = this;

	/**
	 * Metodo llamado a la creacion de la actividad
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the activity is hosted inside a parent, that parent becomes the target for back
		// handling.
		if (getParent() != null)
			contextToBindTo = getParent();

		setContentView(R.layout.tarifas_list);

		/* Definicion de cajetin de carga */
		loadingBox = new LoadingBox(this);

		listViewTarifas = (ListView) findViewById(R.id.tarifasList_lstTarifas);

		/* Llamada a la inicializacion de la activity */
		initActivity();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The orientation is set to follow the sensor again on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	}

	private void initActivity() {
		try {
			loadingBox.show();

			((EditText) findViewById(R.id.tarifasList_txtSearch)).setText("");

			// The outer thread polls the worker every 100 ms and then posts to the handler. The
			// handler is created with the activity, so cargarLista and mostrarMensaje run on the
			// main thread and can touch views.
			Thread thread = new Thread(new Runnable() {

				public void run() {

					LoadTarifasThread loadTarifasThread = new LoadTarifasThread();

					loadTarifasThread.start();

					while (loadTarifasThread.checking) {

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// sendResult is set on the success and on every error path. A null message
					// object means load the list; a non-null one holds the error text to show.
					if (loadTarifasThread.sendResult) {

						if (loadTarifasThread.getMsg() != null) {

							// On the error path the loading box is hidden here, because
							// cargarLista is never reached. On success cargarLista hides it.
							loadingBox.hide();

							Message wMessage = Message.obtain();
							wMessage.obj = loadTarifasThread.getMsg();
							wMessage.what = 0;
							handler.sendMessage(wMessage);

						} else {

							Message wMessage = Message.obtain();
							wMessage.what = 0;
							handler.sendMessage(wMessage);

						}

					}
				}
			});

			thread.start();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public class LoadTarifasThread extends Thread {

		private String msg;
		public volatile boolean sendResult = false;
		public volatile boolean checking = true;

		public LoadTarifasThread() {
		}

		@Override
		public void run() {

			try {

				WebServiceConnector wsc = new WebServiceConnector(
						TarifasList.this, WebServiceConnector.CONSULTA_TARIFAS);

				@SuppressWarnings("unchecked")
				Vector<SoapObject> result = (Vector<SoapObject>) wsc
						.getObjectResponse(null);

				// When the service returns null, the static collection keeps its earlier value. If
				// it is still null, cargarLista binds nothing and only hides the loading box.
				if (result != null) {

					// A new list replaces the static collection on each successful load, so an
					// adapter built earlier keeps the old list.
					tarifaCollection = new ArrayList<Tarifa>();

					for (SoapObject soapObject : result) {

						Tarifa tarifa = new Tarifa();

						tarifa.setDestino(soapObject
								.getPropertyAsString("destino"));
						tarifa.setImporte(soapObject
								.getPropertyAsString("importeFijo"));

						tarifaCollection.add(tarifa);

					}

				}

				// The poller exits as soon as checking is false, and then reads sendResult and
				// msg, so checking is cleared last.
				sendResult = true;
				checking = false;

			} catch (WebServiceException e1) {

				sendResult = true;
				msg = e1.getMessage();
				checking = false;
			} catch (RuntimeException e) {

				sendResult = true;
				msg = getString(R.string.Msg_general);
				checking = false;
			}

		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}

	/**
	 * Logica de carga de la lista
	 */
	private void cargarLista() {

		try {

			if (tarifaCollection != null && listViewTarifas != null) {

				/* Se asocia el adaptador al listview */
				TarifasListItemAdapter adapter = new TarifasListItemAdapter(
						this, tarifaCollection);

				listViewTarifas.setAdapter(adapter);

				listViewTarifas.setTextFilterEnabled(true);

				// Rows are separated by a white divider 2 pixels high.
				ColorDrawable divcolor = new ColorDrawable(Color.WHITE);
				listViewTarifas.setDivider(divcolor);
				listViewTarifas.setDividerHeight(2);

				txtSearch = (EditText) findViewById(R.id.tarifasList_txtSearch);
				// The box is cleared before the watcher is added, so this reset does not run the
				// filter.
				txtSearch.setText("");

				/* Evento que dispara la busqueda-filtrado de TarifasList */
				txtSearch.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						searchLenght = txtSearch.getText().length();

						String wSearchString = txtSearch.getText().toString()
								.toUpperCase();

						// The same filtered list is cleared and refilled on every keystroke, and a
						// new adapter is bound over it.
						tarifaFiltered.clear();

						for (int i = 0; i < tarifaCollection.size(); i++) {

							String destino = tarifaCollection.get(i)
									.getDestino().toUpperCase();

							/* Verificamos si el texto concuerda */
							if ((searchLenght <= destino.length())
									&& (destino.indexOf(wSearchString) >= 0)) {

								tarifaFiltered.add(tarifaCollection.get(i));
							}
						}

						listViewTarifas.setAdapter(new TarifasListItemAdapter(
								getApplicationContext(), tarifaFiltered));

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});

				txtSearch
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								boolean handled = false;
								if (actionId == EditorInfo.IME_ACTION_NEXT) {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											txtSearch.getWindowToken(), 0);
									handled = true;
								}
								return handled;
							}
						});

				InputMethodManager wInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

				/* Se oculta el teclado */
				wInputMethodManager.hideSoftInputFromWindow(
						txtSearch.getWindowToken(), 0);

				listViewTarifas.requestFocus();

			}

			// The loading box is also hidden when nothing was bound or binding threw.
			loadingBox.hide();

		} catch (Exception e) {

			loadingBox.hide();

		}

	}

	/**
	 * Adaptador para el listview de TarifasList
	 */
	private static class TarifasListItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<Tarifa> tarifaFilteredCollection;

		public TarifasListItemAdapter(Context context,
				List<Tarifa> tarifaFilteredCollection) {
			// Cache the LayoutInflate to avoid asking for a new one each time.

			mInflater = LayoutInflater.from(context);

			this.tarifaFilteredCollection = tarifaFilteredCollection;
		}

		/**
		 * The number of items in the list is determined by the number of
		 * tarifas in the collection.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return tarifaFilteredCollection.size();
		}

		/**
		 * Returns the index itself as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// The row position is returned instead of the Tarifa, so callers of getItem get an
			// Integer.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.

			if (convertView == null) {

				// The row is inflated without a parent, so ListView supplies the layout parameters
				// when it adds the row.
				convertView = mInflater.inflate(R.layout.tarifa_itemlist, null);

				// creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.txtDestino = (TextView) convertView
						.findViewById(R.id.tarifa_destino);

				holder.txtImporte = (TextView) convertView
						.findViewById(R.id.tarifa_importe);

				convertView.setTag(holder);

			} else {
				// Get the ViewHolder back to get fast access to the views
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtDestino
					.setText(tarifaFilteredCollection.get(position).getDestino());
			holder.txtImporte.setText(tarifaFilteredCollection.get(position)
					.getImporte());

			return convertView;
		}

		static class ViewHolder {
			TextView txtDestino;
			TextView txtImporte;
		}
	}

	/**
	 * Controlador de eventos en los comandos del celular
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		/* Opcion para manejar el evento del presionado el boton de retorno */
		case KeyEvent.KEYCODE_BACK:

			onBackPressed();

			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {

		// Back is delegated to the SipHome parent; otherwise the activity finishes on its own.
		if (contextToBindTo instanceof SipHome) {

			((SipHome) contextToBindTo).onBackPressed();

		} else {
			finish();
		}

	}

	/**
	 * Evento que es llamado cuando se pausa la actividad, usualmente al pasar a
	 * segundo plano
	 */
	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A null object means the load succeeded; any other object is shown as a warning
			// through its toString.
			if (msg.obj == null) {

				/* Cargamos lista */
				cargarLista();

			}

			else {

				mostrarMensaje(msg.obj.toString());

			}
		}
	};

	/**
	 * Despliegue de mensajes
	 * 
	 * @param msg
	 */
	private void mostrarMensaje(String msg) {

		new AlertDialog.Builder(this).setTitle(R.string.warning)
				.setMessage(msg).setPositiveButton(R.string.ok, null).show();
	}

}
