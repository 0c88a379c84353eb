/*
 * Stand-in for the ksoap2 client library, which no registry serves: only the members the app
 * calls, written for this project.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the object sent in its body and the one read back.
 */
public class SoapEnvelope {

	/** SOAP 1.1, the only version this stand-in writes. */
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** The reply's body: a SoapObject, or a SoapFault when the server answered with a fault. */
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
