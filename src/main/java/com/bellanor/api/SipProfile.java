package com.bellanor.api;

/**
 * SIP account that Login builds from the user's line data and stores through DBAdapter.
 */
public class SipProfile {
	/* Fila de la base de datos; -1 mientras la cuenta no esta guardada */
	public long id = -1;
	public boolean active = true;
	public String display_name;
	public String acc_id;
	public String wizard;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
}
