/*
 * Stand-in for the ksoap2 client library, which no registry serves: only the members the app
 * calls, written for this project.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A named element with ordered named properties. A property read from a reply is the element's
 * text, or a SoapObject when the element holds elements.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			buf.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return buf.append('}').toString();
	}
}
