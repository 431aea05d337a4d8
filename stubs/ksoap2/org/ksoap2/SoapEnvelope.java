// Stand-in for the ksoap2 library, written for this app (stubs/).
package org.ksoap2;

/**
 * Base of the SOAP envelopes. Only SOAP 1.1 is supported.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
