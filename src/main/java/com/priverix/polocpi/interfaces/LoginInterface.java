package com.priverix.polocpi.interfaces;

import com.priverix.polocpi.models.LoginModel;

/**
 * Receives the answer to a login, on the main thread.
 */
public interface LoginInterface {
	void onResult(LoginModel model);
}
