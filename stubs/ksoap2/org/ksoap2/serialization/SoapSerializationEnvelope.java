/*
 * Stand-in for the ksoap2 client library, which no registry serves: only the members the app
 * calls, written for this project.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bodyOut, a SoapObject, as a SOAP 1.1 request and reads a reply into bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * When set, the parameters are written in the method's namespace, as ASP.NET services expect;
	 * otherwise they are unqualified.
	 */
	public boolean dotNet;
	final Map<Class<?>, MarshalBase64> marshals = new HashMap<Class<?>, MarshalBase64>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public String writeRequest() {
		SoapObject request = (SoapObject) bodyOut;
		String tag = dotNet ? request.name : "n0:" + request.name;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body><")
				.append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			Object value = request.values.get(i);
			String text;
			if (value == null)
				text = "";
			else if (marshals.containsKey(value.getClass()))
				text = marshals.get(value.getClass()).writeInstance(value);
			else if (value instanceof byte[])
				throw new RuntimeException("Cannot serialize: " + request.names.get(i));
			else
				text = value.toString();
			String name = request.names.get(i);
			xml.append('<').append(name).append('>').append(escape(text)).append("</")
					.append(name).append('>');
		}
		return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	/** Throws XmlPullParserException when the reply is not a SOAP envelope. */
	public void parseResponse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
				parser.nextTag();
				String namespace = parser.getNamespace(), name = parser.getName();
				Object body = readValue(parser);
				if (name.equals("Fault")) {
					SoapObject fault = body instanceof SoapObject ? (SoapObject) body
							: new SoapObject(namespace, name);
					bodyIn = new SoapFault(child(fault, "faultcode"), child(fault, "faultstring"));
				} else
					bodyIn = body instanceof SoapObject ? body : new SoapObject(namespace, name);
				return;
			}
		}
		throw new XmlPullParserException("No SOAP Body in the reply");
	}

	/** Reads the element the parser is on: its text, or a SoapObject of its child elements. */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		String namespace = parser.getNamespace(), name = parser.getName();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null)
					object = new SoapObject(namespace, name);
				String child = parser.getName();
				object.addProperty(child, readValue(parser));
			} else if (event == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of the reply");
		}
		return object != null ? object : text.toString();
	}

	private static String child(SoapObject object, String name) {
		int i = object.names.indexOf(name);
		return i < 0 ? null : String.valueOf(object.values.get(i));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
