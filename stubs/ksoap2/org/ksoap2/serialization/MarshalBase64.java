/*
 * Stand-in for the ksoap2 client library, which no registry serves: only the members the app
 * calls, written for this project.
 */
package org.ksoap2.serialization;

import java.util.Base64;

/**
 * Writes byte[] property values as base64 text.
 */
public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.marshals.put(byte[].class, this);
	}

	String writeInstance(Object value) {
		return Base64.getEncoder().encodeToString((byte[]) value);
	}
}
