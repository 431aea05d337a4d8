// Stand-in for the ksoap2 library, written for this app (stubs/).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SOAP 1.1 envelope: writes the request body and reads the reply body.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** true: the request element sets a default namespace, so its children are in it. */
	public boolean dotNet;

	/** Kept for the callers; the request carries no encodingStyle attribute. */
	public String encodingStyle;

	private SoapObject bodyOut;
	private Vector<Object> bodyIn;
	private SoapFault fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The children of the reply's response element: null if none, the child if one,
	 * a Vector of them if several.
	 *
	 * @throws SoapFault if the reply was a SOAP Fault
	 */
	public Object getResponse() throws SoapFault {
		if (fault != null) {
			throw fault;
		}
		if (bodyIn == null || bodyIn.isEmpty()) {
			return null;
		}
		if (bodyIn.size() == 1) {
			return bodyIn.get(0);
		}
		return bodyIn;
	}

	/**
	 * The request document, UTF-8 encoded.
	 */
	public byte[] createRequestData() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV)
				.append("\" xmlns:xsd=\"").append(XSD)
				.append("\" xmlns:xsi=\"").append(XSI).append("\">");
		sb.append("<soap:Body>");
		if (bodyOut != null) {
			String tag = dotNet ? bodyOut.getName() : "n0:" + bodyOut.getName();
			sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
					.append(escape(bodyOut.getNamespace())).append("\">");
			for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
				String name = bodyOut.getPropertyName(i);
				Object value = bodyOut.getProperty(i);
				if (value == null) {
					sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
				} else {
					sb.append('<').append(name).append('>').append(escape(value.toString()))
							.append("</").append(name).append('>');
				}
			}
			sb.append("</").append(tag).append('>');
		}
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Reads a reply document: keeps the Fault or the children of the response element.
	 */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		bodyIn = null;
		fault = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);

		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		int event;
		while ((event = parser.nextTag()) == XmlPullParser.START_TAG
				&& !(ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName()))) {
			skip(parser);
		}
		if (event != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("SOAP Body missing", parser, null);
		}

		bodyIn = new Vector<Object>();
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			return;
		}
		boolean isFault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		Object element = readElement(parser);

		if (isFault) {
			fault = new SoapFault(childText(element, "faultcode"), childText(element, "faultstring"));
		} else if (element instanceof SoapObject) {
			SoapObject response = (SoapObject) element;
			for (int i = 0; i < response.getPropertyCount(); i++) {
				bodyIn.add(response.getProperty(i));
			}
		}
	}

	/**
	 * Reads the element at the current START_TAG up to its END_TAG: a SoapObject
	 * if it has child elements, else a SoapPrimitive of its text.
	 */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = parser.getName();
				object.addProperty(name, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		return hasChildren ? object : new SoapPrimitive(text.toString());
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}

	private static String childText(Object element, String name) {
		if (element instanceof SoapObject && ((SoapObject) element).hasProperty(name)) {
			return ((SoapObject) element).getProperty(name).toString();
		}
		return null;
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
