/*
 * Stand-in for the ksoap2 client library, which no registry serves: only the members the app
 * calls, written for this project.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP fault read from a reply.
 */
public class SoapFault extends IOException {

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
