package com.priverix.polocpi.models;

/**
 * The outcome of a request whose answer body is not needed: the HTTP status and, on failure,
 * the error text.
 */
public class UpdateDeviceModel {

	private int status;
	private String error;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
