package com.priverix.polocpi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priverix.polocpi.gcm.FirebaseInstanceAsync;
import com.priverix.polocpi.interfaces.LoginInterface;
import com.priverix.polocpi.models.LoginModel;
import com.priverix.polocpi.utils.Utils;

/**
 * Launcher screen. With a saved passcode it hands over to Passcode, otherwise the agent signs in.
 */
public class Login extends Activity implements View.OnClickListener {

	private EditText username;
	private EditText password;
	private Button signIn;
	private Base base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		base = (Base) getApplicationContext();

		// An agent who signed in before only needs the passcode.
		if (base.prefs.getString("passcode", null) != null) {
			startActivity(new Intent(this, Passcode.class));
			finish();

			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			return;
		}

		setContentView(R.layout.activity_login);

		setupTitleBar();

		setupViews();

		setupFonts();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Helper function to setup fonts
	 */
	private void setupFonts() {
		Base.setTypeFace(username, false);
		Base.setTypeFace(password, false);
		Base.setTypeFace(signIn, true);
	}

	/**
	 * Initialize views
	 */
	private void setupViews() {
		username = (EditText) findViewById(R.id.usernameTxt);
		password = (EditText) findViewById(R.id.passwordTxt);

		signIn = (Button) findViewById(R.id.btnSignIn);
		signIn.setOnClickListener(this);
	}

	/**
	 * Setup ActionBar text color,size and type
	 */
	private void setupTitleBar() {
		int actionBarTitle = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitle > 0) {
			TextView title = (TextView) findViewById(actionBarTitle);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				title.setTextSize(20);
				title.setTypeface(title.getTypeface(), Typeface.BOLD);
			}
		}
	}

	/**
	 * Sends the credentials and, on success, stores the session and opens Home
	 */
	private void login() {
		String usernameText = username.getText().toString();
		String passwordText = password.getText().toString();

		if (usernameText.equals("") || passwordText.equals("")) {
			Utils.showToast(this, getResources().getString(R.string.empty_fields));
			return;
		}

		base.api.login(this, usernameText, passwordText).loginCallback(new LoginInterface() {
			@Override
			public void onResult(LoginModel model) {
				if (model.getError() != null && !model.getError().equals("")) {
					Utils.showToast(Login.this,
							Utils.checkInternetConnection(Login.this, model.getError()));
				} else {
					base.prefs.edit()
							.putString("access_token", model.getAccessToken())
							.putString("uuid", model.getUuid())
							.putString("passcode", model.getPasscode())
							.apply();

					// A fresh push id, which Home registers with the server.
					new FirebaseInstanceAsync(base).execute();

					goToHome(model.getPasscode());
				}
			}
		});
	}

	private void goToHome(String passcode) {
		Intent intent = new Intent(this, Home.class);
		// Empties the back stack, so Back from Home cannot return to the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("passcode_notification", getString(R.string.your_passcode, passcode));
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			login();
			break;

		default:
			break;
		}
	}
}
