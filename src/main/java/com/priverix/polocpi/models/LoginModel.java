/*
 * Holds the session a login answer carries: token, uuid and passcode. When the request failed, Api
 * leaves these empty and sets only the error text.
 */
package com.priverix.polocpi.models;

/**
 * The session the server hands out on login.
 */
public class LoginModel {

	private String accessToken;
	private String uuid;
	private String passcode;
	private String error;

	public String getAccessToken() {
		return accessToken;
	}

	public String getUuid() {
		return uuid;
	}

	public String getPasscode() {
		return passcode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
