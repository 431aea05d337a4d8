/*
 * Downloads settings such as transport ports, TLS, media and network options from a web service
 * and stores them through PreferencesWrapper. LoadPreferences builds one base URL from string
 * resources, the OS release, the device name and a user id, then sends one GET per section (UI,
 * Secure, Media, Network, Calls) to base/section. Each response is a JSON object whose single
 * string field holds CRLF-separated "name=value" lines, either plain or AES-encrypted depending on
 * the method name given to the constructor. A loader for each section looks up a fixed list of
 * names in those lines and stores each one it finds as a string, boolean or float. The method
 * name, response key, decryption key and user id are static, so constructing a second instance
 * replaces them for every instance.
 */
package com.bellanor.webservice;

import android.app.Activity;
import android.os.Build;

import com.bellanor.R;
import com.bellanor.utils.AESEncryption;
import com.bellanor.utils.PreferencesWrapper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PreferencesLoadWebService {

	
	/**
	 * Activity used both to read string resources and to create a new PreferencesWrapper in each
	 * section loader.
	 */
	private Activity context = null;
	
	/**
	 * Path segment placed after the base URL; it also decides whether responses are decrypted.
	 * Being static, it is shared by all instances and overwritten by each constructor call.
	 */
	private static String METHOD_NAME = null;
	
	
	/**
	 * JSON keys that the response text is read under; the constructor copies one of them into
	 * JSON_RESPONSE.
	 */
	public static final String JSON_RESPONSE_ENCRIPTADA = "JSONConfigEncryptedResult";
	public static final String JSON_RESPONSE_PLANA = "JSONConfigResult";
	
	/**
	 * Holds "" until an instance is built; the constructor then sets it to JSON_RESPONSE_PLANA for
	 * the plain method and to JSON_RESPONSE_ENCRIPTADA otherwise.
	 */
	private static     String JSON_RESPONSE = "";
	
	/**
	 * Read from a string resource in the constructor and passed to AESEncryption.decrypt for every
	 * non-plain response.
	 */
	private static String ClaveEncriptacion = null;
	
	/**
	 * Only CONFIGURACION_PLANA, compared ignoring case, is treated as plain; any other method
	 * name, this one included, has its responses decrypted.
	 */
	public static final String CONFIGURACION_ENCRIPTADA = "configencrypted";
	public static final String CONFIGURACION_PLANA = "config";
	
	
	
	/**
	 * Section names appended to the base URL, one request each, in the order LoadPreferences uses:
	 * UI, Secure, Media, Network, Calls.
	 */
	public static final String SECCION_UI = "UI";
	public static final String SECCION_SECURE = "Secure";
	public static final String SECCION_MEDIA = "Media";
	public static final String SECCION_NETWORK = "Network";
	public static final String SECCION_CALLS = "Calls";
	
	/**
	 * Last path segment of the base URL, written as a decimal number.
	 */
	private static int USER_ID = 0;
	
	/**
	 * pMETHOD_NAME must not be null, because equalsIgnoreCase is called on it. Example: "CONFIG"
	 * matches "config" and selects JSONConfigResult, while "configencrypted" or any other text
	 * selects JSONConfigEncryptedResult.
	 */
	public PreferencesLoadWebService(Activity pActivity,String pMETHOD_NAME,int pUSER_ID){
		
		this.context = pActivity;
		
		
		// Must follow the assignment of context, because the resource is read through it.
		ClaveEncriptacion = context.getString(R.string.clave_encriptacion);
		
		METHOD_NAME = pMETHOD_NAME;
		
		USER_ID = pUSER_ID;
		
		if(METHOD_NAME.equalsIgnoreCase(CONFIGURACION_PLANA)){
			JSON_RESPONSE = JSON_RESPONSE_PLANA;
		}else{
			JSON_RESPONSE = JSON_RESPONSE_ENCRIPTADA;
		}
	}
	
	
	/**
	 * Sends five blocking HTTP requests one after another, so it should be called off the UI
	 * thread. Each section is fetched and stored before the next one is requested, so an earlier
	 * section's values are already saved if a later one fails.
	 */
	public void LoadPreferences(){
		
		
		// Exceptions thrown while storing values, such as NumberFormatException from
		// Float.parseFloat in the Media section, reach the empty catch below and end the load, so
		// the sections after the failing one are never requested.
		try {
			
			// Built once and reused for every section; if building fails, it is "" and each
			// request uses only "/" plus the section name.
			String wURL_Base_string   = getURI_Completa(METHOD_NAME, USER_ID);
			
			
	
			// PREFERENCIAS UI
			
				String[] wPreferenciasUI = getPreferencesBySeccion(wURL_Base_string, SECCION_UI, JSON_RESPONSE);
				
				// A null array means the request, the JSON parsing or the decryption failed; the
				// section is then skipped and the next one is still requested.
				if(wPreferenciasUI != null && wPreferenciasUI.length > 0){
					LoadPreferncesUI(wPreferenciasUI);
				}
				
				
				
			// FIN PREFERENCIAS UI
				
			
			// PREFERENCIAS SECURE
			
				String[] wPreferenciasSECURE = getPreferencesBySeccion(wURL_Base_string, SECCION_SECURE, JSON_RESPONSE);
				
				if(wPreferenciasSECURE != null && wPreferenciasSECURE.length > 0){
					LoadPreferncesSECURE(wPreferenciasSECURE);
				}
			
			// FIN PREFERENCIAS SECURE	
				
			
			// PREFERENCIAS MEDIA
				
				String[] wPreferenciasMEDIA = getPreferencesBySeccion(wURL_Base_string, SECCION_MEDIA, JSON_RESPONSE);
				
				if(wPreferenciasMEDIA != null && wPreferenciasMEDIA.length > 0){
					LoadPreferncesMEDIA(wPreferenciasMEDIA);
				}
			
			// FIN PREFERENCIAS MEDIA	
			
			
			// PREFERENCIAS NETWORK
				
				String[] wPreferenciasNETWORK = getPreferencesBySeccion(wURL_Base_string, SECCION_NETWORK, JSON_RESPONSE);
				
				if(wPreferenciasNETWORK != null && wPreferenciasNETWORK.length > 0){
					LoadPreferncesNETWORK(wPreferenciasNETWORK);
				}
			
			// FIN PREFERENCIAS NETWORK	
				
				
			// PREFERENCIAS CALLS
			
				String[] wPreferenciasCALLS = getPreferencesBySeccion(wURL_Base_string, SECCION_CALLS, JSON_RESPONSE);
				
				if(wPreferenciasCALLS != null && wPreferenciasCALLS.length > 0){
					LoadPreferncesCALLS(wPreferenciasCALLS);
				}
			
			// FIN PREFERENCIAS CALLS	
			
			
		} catch (Exception e) {
		}	
		
	}


	/**
	 * Each name is looked up with getValorPreferencia and written only when present with a
	 * non-empty value, so a name the server omits keeps whatever value the preference held before.
	 * The first five values are stored as text unchanged, the rest as booleans.
	 */
	private void LoadPreferncesUI(String[] pPreferenciasUI){
		PreferencesWrapper pw = new PreferencesWrapper(context);
		String wValorPreferencia = null;
		
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "log_level");
		
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("log_level", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "gsm_integration_type");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("gsm_integration_type", wValorPreferencia);
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "dial_press_tone_mode");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("dial_press_tone_mode", wValorPreferencia);
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "dial_press_vibrate_mode");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("dial_press_vibrate_mode", wValorPreferencia);
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "selected_theme");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("selected_theme", wValorPreferencia);
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "prevent_screen_rotation");
			
			// Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" or
			// "true " with a trailing space all store false, because values are not trimmed.
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("prevent_screen_rotation", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "keep_awake_incall");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("keep_awake_incall", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "invert_proximity_sensor");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("invert_proximity_sensor", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "icon_in_status_bar");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("icon_in_status_bar", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "use_partial_wake_lock");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_partial_wake_lock", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "icon_in_status_bar_nbr");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("icon_in_status_bar_nbr", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "integrate_with_native_calllogs");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("integrate_with_native_calllogs", Boolean.parseBoolean(wValorPreferencia));
			}
			wValorPreferencia = getValorPreferencia(pPreferenciasUI, "integrate_with_native_dialer");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("integrate_with_native_dialer", Boolean.parseBoolean(wValorPreferencia));
			}
		
	}
	
	/**
	 * Nine values (SRTP/ZRTP modes, TLS port and server name, file names, password, method) are
	 * copied verbatim as strings, then the two verify flags are stored as booleans.
	 */
	private void LoadPreferncesSECURE(String[] pPreferenciasSECURE){
		PreferencesWrapper pw = new PreferencesWrapper(context);
		String wValorPreferencia = null;
		
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "use_srtp");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("use_srtp", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "use_zrtp");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("use_zrtp", wValorPreferencia);
			}
			
			// Port numbers are kept as text; nothing here checks that they are numeric.
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "network_tls_transport_port");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("network_tls_transport_port", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "network_tls_server_name");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("network_tls_server_name", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "ca_list_file");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("ca_list_file", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "cert_file");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("cert_file", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "privkey_file");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("privkey_file", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "tls_password");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("tls_password", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "tls_method");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("tls_method", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "tls_verify_server");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("tls_verify_server", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasSECURE, "tls_verify_client");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("tls_verify_client", Boolean.parseBoolean(wValorPreferencia));
			}
		
	}
	
	/**
	 * Fourteen values are stored as strings, then ten as booleans, then four audio levels as
	 * floats; the transport and RTP ports belong to this section rather than to Network.
	 */
	private void LoadPreferncesMEDIA(String[] pPreferenciasMEDIA){
		PreferencesWrapper pw = new PreferencesWrapper(context);
		String wValorPreferencia = null;
		
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "network_udp_transport_port");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("network_udp_transport_port", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "network_tcp_transport_port");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("network_tcp_transport_port", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "network_rtp_port");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("network_rtp_port", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_auto_close_time");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("snd_auto_close_time", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "echo_cancellation_tail");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("echo_cancellation_tail", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "echo_mode");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("echo_mode", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_media_quality");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("snd_media_quality", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_clock_rate");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("snd_clock_rate", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_ptime");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("snd_ptime", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "bits_per_sample");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("bits_per_sample", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "sip_audio_mode");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("sip_audio_mode", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "micro_source");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("micro_source", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "thread_count");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("thread_count", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "dtmf_mode");
			
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("dtmf_mode", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "echo_cancellation");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("echo_cancellation", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "enable_vad");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_vad", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "use_soft_volume");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_soft_volume", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "use_routing_api");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_routing_api", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "use_mode_api");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_mode_api", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "has_io_queue");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("has_io_queue", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "set_audio_generate_tone");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("set_audio_generate_tone", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "use_sgs_call_hack");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_sgs_call_hack", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "use_webrtc_hack");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_webrtc_hack", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "do_focus_audio");
			
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("do_focus_audio", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_mic_level");
			
			if(wValorPreferencia != null){
				// Float.parseFloat accepts text such as "1.5" or " 0.8 ", because it trims
				// whitespace, but throws NumberFormatException on "abc" or "1,5". That exception
				// leaves this method, so the remaining levels and the Network and Calls sections
				// are not loaded, while values already written stay.
				pw.setPreferenceFloatValue("snd_mic_level", Float.parseFloat(wValorPreferencia));
			}
		
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_speaker_level");
			
			if(wValorPreferencia != null){
				pw.setPreferenceFloatValue("snd_speaker_level", Float.parseFloat(wValorPreferencia));
			}
		
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_bt_mic_level");
			
			if(wValorPreferencia != null){
				pw.setPreferenceFloatValue("snd_bt_mic_level", Float.parseFloat(wValorPreferencia));
			}
		
			wValorPreferencia = getValorPreferencia(pPreferenciasMEDIA, "snd_bt_speaker_level");
			
			if(wValorPreferencia != null){
				pw.setPreferenceFloatValue("snd_bt_speaker_level", Float.parseFloat(wValorPreferencia));
			}
			
	}
	
	/**
	 * Seven values (keep-alive intervals, name server, TURN server and credentials, DSCP value)
	 * are stored as strings, and the remaining twenty-four as booleans.
	 */
	private void LoadPreferncesNETWORK(String[] pPreferenciasNETWORK){
		PreferencesWrapper pw = new PreferencesWrapper(context);
		String wValorPreferencia = null;
		
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "keep_alive_interval_wifi");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("keep_alive_interval_wifi", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "keep_alive_interval_mobile");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("keep_alive_interval_mobile", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "override_nameserver");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("override_nameserver", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "turn_server");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("turn_server", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "turn_username");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("turn_username", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "turn_password");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("turn_password", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "dscp_val");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("dscp_val", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "lock_wifi");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("lock_wifi", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "lock_wifi_perfs");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("lock_wifi_perfs", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_tcp");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_tcp", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_udp");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_udp", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_tls");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_tls", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_ipv6");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_ipv6", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_dns_srv");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_dns_srv", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_ice");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_ice", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_turn");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_turn", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_stun");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_stun", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "enable_qos");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("enable_qos", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_compact_form");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_compact_form", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_wifi_in");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_wifi_in", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_wifi_out");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_wifi_out", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_other_in");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_other_in", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_other_out");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_other_out", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			// Each connection type has a separate in and out flag, and each flag is stored only if
			// the server sends it.
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_3g_in");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_3g_in", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_3g_out");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_3g_out", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_gprs_in");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_gprs_in", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_gprs_out");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_gprs_out", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_edge_in");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_edge_in", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "use_edge_out");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("use_edge_out", Boolean.parseBoolean(wValorPreferencia));
			}
			
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "ka_use_wake");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("ka_use_wake", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasNETWORK, "force_no_update");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("force_no_update", Boolean.parseBoolean(wValorPreferencia));
			}
			
	}
	
	/**
	 * Stores the caller id as text and the two call flags as booleans.
	 */
	private void LoadPreferncesCALLS(String[] pPreferenciasCALLS){
		PreferencesWrapper pw = new PreferencesWrapper(context);
		String wValorPreferencia = null;
		
			wValorPreferencia = getValorPreferencia(pPreferenciasCALLS, "default_caller_id");
			if(wValorPreferencia != null){
				pw.setPreferenceStringValue("default_caller_id", wValorPreferencia);
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasCALLS, "support_multiple_calls");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("support_multiple_calls", Boolean.parseBoolean(wValorPreferencia));
			}
			
			wValorPreferencia = getValorPreferencia(pPreferenciasCALLS, "auto_record_calls");
			if(wValorPreferencia != null){
				pw.setPreferenceBooleanValue("auto_record_calls", Boolean.parseBoolean(wValorPreferencia));
			}
			
	}
	
	// Busca la linea "nombre=valor" cuyo nombre coincide exactamente y devuelve su valor,
	// todo lo que sigue al primer "="
	private String getValorPreferencia(String[] pPreferencias,String pSearchPreference){
		// Lines are scanned in order and the first match is returned, so a duplicated name keeps
		// its first value; null comes back when no line matches or the array is empty.
		String wValor = null;
		
			for (String wItem : pPreferencias) {
					
					// A limit of 2 keeps any later "=" in the value: "turn_password=a=b" gives the
					// name "turn_password" and the value "a=b".
					String[] wVectorNombreValor = wItem.split("=", 2);
					// Lines without "=" and lines with an empty value, such as "log_level=", are
					// skipped, so an empty value never overwrites a stored preference.
					if(wVectorNombreValor != null && wVectorNombreValor.length >= 2 && wVectorNombreValor[1].length() > 0){
						
						// Only the name is trimmed and compared ignoring case: " Log_Level = 3"
						// matches "log_level", and the returned value is " 3" with its leading
						// space kept.
						if (wVectorNombreValor[0].trim().equalsIgnoreCase(pSearchPreference)) {
							wValor = wVectorNombreValor[1];
							return wValor;
						}
						
					}
			}
		
		return wValor;
	}
	
	/**
	 * Fetches one section and returns its lines, or null on any failure (bad URI, I/O, non-JSON
	 * body, missing key, decryption). Each call uses its own HttpClient, which is shut down in
	 * finally, so no connection outlives the call.
	 */
	private String[] getPreferencesBySeccion(String pURL_Base, String pSeccionName,String pJson_Reponse){
		
		String wJSON_String = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			// Example: base "BASE/config/A/4.4.2/dev1/7" plus "UI" gives
			// "BASE/config/A/4.4.2/dev1/7/UI". The URI constructor rejects characters such as "|"
			// that getURI_Completa leaves unescaped, and the section then fails.
			URI wURI_Completa = new URI(pURL_Base+"/"+pSeccionName);
			HttpGet httpget = new HttpGet(wURI_Completa);

			httpget.setHeader("Accept", "application/json");
		    httpget.setHeader("Content-type", "application/json; charset=utf-8");

			// The status code is not inspected; whatever body comes back goes to the JSON parser,
			// and a body that is not JSON yields null.
			HttpResponse response = httpClient.execute(httpget);
		    HttpEntity responseEntity = response.getEntity();
		    
		    
		    // 4096 is only the chunk size; the loop below appends every chunk, so a body of any
		    // length is read whole.
		    char[] buffer = new char[4096];
		    InputStream stream = responseEntity.getContent();
		    
		    
		    // Decodes as UTF-8 whatever charset the response declares.
		    InputStreamReader reader = new InputStreamReader(stream,"UTF-8");
		    // La respuesta puede llegar en varios trozos: se lee hasta fin de datos
		    StringBuilder wContenido = new StringBuilder();
		    int wCantidad;
		    while ((wCantidad = reader.read(buffer, 0, buffer.length)) != -1) {
		    	wContenido.append(buffer, 0, wCantidad);
		    }
		    stream.close();
		    
		    
		    wJSON_String = wContenido.toString();
		    
		    // The body must be a JSON object; getString below throws JSONException when the key is
		    // absent or null, which sends control to the catch.
		    JSONObject wJSONObject = new JSONObject(wJSON_String);
			
		    String wStringRespuesta = wJSONObject.getString(pJson_Reponse);
		    
		    
			 String[] wVectorPreferencias =  null;
			 
			 String wCadenaFinal = "";
			 // Chooses by the static METHOD_NAME rather than by pJson_Reponse; both come from the
			 // same constructor argument, so they agree.
			 if(METHOD_NAME.equalsIgnoreCase(CONFIGURACION_PLANA)){
				 wCadenaFinal = wStringRespuesta;
			 }else{
				wCadenaFinal =  AESEncryption.decrypt(wStringRespuesta, ClaveEncriptacion);
			 }

			  // Lines must be separated by CRLF. With bare LF the whole text stays one element, so
			  // "a=1\nb=2" gives the name "a" with the value "1\nb=2", and "b" is never found.
			  wVectorPreferencias =  wCadenaFinal.split("\r\n");
			return wVectorPreferencias;
		
		} catch (Exception e) {
			// Returning null tells LoadPreferences to skip this section and go on with the next.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and failure alike, after the return value has been computed.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * Joins the base URL resource, the method, the OS type resource, the OS release, the device
	 * name and the user id with "/". Example: base "BASE", method "config", OS type "A", release
	 * "4.4.2", device "dev1" and user 7 give "BASE/config/A/4.4.2/dev1/7".
	 */
	private String getURI_Completa(String pMETHOD_NAME,int pUSER_ID){
		
		
		String wRtn = "";
		try {
		
			String wUriBase = context.getString(R.string.url_web_service);
			String wSO_Tipo = context.getString(R.string.so_tipo);
			// Build.VERSION.RELEASE is the user-visible version string and Build.DEVICE the
			// device's design name; both come from the running system, not from resources.
			String wSO_Version = Build.VERSION.RELEASE;
			String wDevice_Model = Build.DEVICE;
			
			
			wRtn = wUriBase+"/"+pMETHOD_NAME+"/"+wSO_Tipo+"/"+wSO_Version+"/"+wDevice_Model+"/"+pUSER_ID;
			
			// replaceAll treats " " as a regular expression matching one space, so each space
			// becomes %20: release "4.4 beta" becomes "4.4%20beta". No other character is escaped.
			wRtn = wRtn.replaceAll(" ", "%20");
		} catch (Exception e) {
			
		}
		// When an exception occurs, the value is returned as far as it was built, which is "" if
		// reading the resources fails.
		return wRtn;
	}
	
}
