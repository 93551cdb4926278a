package com.priverix.polocpi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priverix.polocpi.utils.Utils;

/**
 * Activity used which asks from the agent to enter his/her passcode
 */
public class Passcode extends Activity implements View.OnClickListener {

	private EditText enterPasscode;
	private TextView forgotPasscode;
	private Button login;
	private Base base;
	private NotificationManager notificationManager;

	/**
	 * setupViews must run before setupFonts, because setupFonts styles the views that setupViews
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_passcode);

		setupTitleBar();

		setupViews();

		setupFonts();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so report-sent broadcasts reach this screen
		// only while it is in the foreground.
		super.onResume();

		// Register receiver when the report is sent
		registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);

	}

	/**
	 * Receiver used when a report is sent
	 */
	private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();

			String responseText = extras.getString("report_status");

			// Only a broadcast carrying a non-null report_status gives feedback. The fixed
			// notification id 120 is also used by ReportDetails and Reports, so a newer report
			// notification replaces the previous one.
			if (responseText != null) {

				// Show a toast
				Utils.showToast(Passcode.this, responseText);

				// Show a notification
				notificationManager.notify(120,
						Utils.buildNotification(
								Passcode.this,
								"",
								"Report",
								responseText));
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister receiver
		unregisterReceiver(reportReceiver);
	}

	/**
	 * Returns the text of enterPasscode EditText
	 * @return Returns the text of the EditText as a string
	 */
	private String getPasscodeText() {
		return enterPasscode.getText().toString();
	}

	/**
	 * Used to check if the passcode entered is valid
	 * @return Returns the validation as true or false
	 */
	private boolean checkIfPasscodeIsValid() {
		// A missing saved passcode and an empty entry both show empty_passcode. Otherwise the
		// entry must equal the saved value exactly, including case.
		String passcodeSaved = base.prefs.getString("passcode", null);
		boolean succes = false;

		if (passcodeSaved != null && !getPasscodeText().equals("")) {
			if (getPasscodeText().equals(passcodeSaved)) {
				succes = true;
			} else
				Utils.showToast(
						this,
						getResources().getString(R.string.invalid_passcode));
		} else {
			Utils.showToast(this,
					getResources().getString(R.string.empty_passcode));
		}

		return succes;
	}

	/**
	 * Helper function to setup fonts
	 */
	private void setupFonts() {
		Base.setTypeFace(enterPasscode, true);
		Base.setTypeFace(login, true);
		Base.setTypeFace(forgotPasscode, true);
	}

	/**
	 * Initialize views
	 */
	private void setupViews() {
		// The notificationManager set here is used later by reportReceiver. That is fine because
		// onResume registers the receiver only after onCreate has run.
		base = (Base) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		enterPasscode = (EditText) findViewById(R.id.enterPasscodeTxt);

		login = (Button) findViewById(R.id.btnLogin);
		login.setOnClickListener(this);

		forgotPasscode = (TextView) findViewById(R.id.forgotPasscode);
		forgotPasscode.setOnClickListener(this);
	}

	/**
	 * Setup ActionBar text color,size and type
	 */
	private void setupTitleBar() {
		// Looks up the platform's own action bar title id. A result of 0 means there is no such
		// id, and findViewById can still return null, so both cases are checked before styling.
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

	private void goToHome() {
		Intent intent = new Intent(this, Home.class);
		// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from Home cannot
		// return to the passcode screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Used to clear user's data and go back to login screen
	 */
	private void goToLogin() {
		// Clears every stored preference, including the saved passcode. finish() then removes this
		// screen, so Back from Login does not come back here.
		base.prefs.edit().clear().apply();

		startActivity(new Intent(this, Login.class));
		finish();

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Function used to display an alert dialog
	 */
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				android.R.style.Theme_Holo_Dialog);

		builder.setMessage(getResources().getString(R.string.reset_passcode));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the OK button resets data; Cancel just closes the dialog.
						goToLogin();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		// The dialog window has no background of its own.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			if (checkIfPasscodeIsValid()) {
				goToHome();
			}
			break;

		case R.id.forgotPasscode:
			showAlertDialog();
			break;

		default:
			break;
		}
	}
}
