// Stand-in for the ksoap2 library, written for this app (stubs/).
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault sent back by the server.
 */
public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
