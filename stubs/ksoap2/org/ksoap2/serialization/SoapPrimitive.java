// Stand-in for the ksoap2 library, written for this app (stubs/).
package org.ksoap2.serialization;

/**
 * A reply element holding only text.
 */
public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
