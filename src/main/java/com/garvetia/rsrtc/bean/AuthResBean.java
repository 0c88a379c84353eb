package com.garvetia.rsrtc.bean;

/**
 * The error flag and message of a web service reply; the base of the other reply beans.
 */
public class AuthResBean {

	private boolean error = false;
	private String message = "";

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
