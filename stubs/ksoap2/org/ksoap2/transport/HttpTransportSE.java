/*
 * Stand-in for the ksoap2 client library, which no registry serves: only the members the app
 * calls, written for this project.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP 1.1 request over HTTP and reads the reply into the envelope.
 */
public class HttpTransportSE {

	private final String url;
	private final int timeout;
	/** When set, the last request and reply are kept in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	/** timeout: milliseconds for connecting and for each read. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Fails with IOException when the server can't be reached or answers with an HTTP error other
	 * than a SOAP fault's 500, and with XmlPullParserException when the reply isn't SOAP.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException,
			XmlPullParserException {
		String request = envelope.writeRequest();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null || (code != HttpURLConnection.HTTP_OK
					&& code != HttpURLConnection.HTTP_INTERNAL_ERROR))
				throw new IOException("HTTP " + code + " from " + url);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				reply.write(buf, 0, n);
			in.close();
			if (debug) {
				requestDump = request;
				responseDump = reply.toString("UTF-8");
			}
			envelope.parseResponse(new ByteArrayInputStream(reply.toByteArray()));
		} finally {
			connection.disconnect();
		}
	}
}
