package com.priverix.polocpi.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priverix.polocpi.Base;
import com.priverix.polocpi.Home;
import com.priverix.polocpi.Passcode;
import com.priverix.polocpi.R;
import com.priverix.polocpi.helpers.Helper;
import com.priverix.polocpi.interfaces.UpdateDeviceInterface;
import com.priverix.polocpi.models.UpdateDeviceModel;
import com.priverix.polocpi.utils.Utils;
import com.priverix.polocpi.utils.PriverixNotification;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * This is the class where a message where received from google cloud service
 */
public class FirebaseService extends FirebaseMessagingService {
	private Base base;

	private PriverixNotification priverixNotification;

	/**
	 * Called when a new message is received
	 * @param message The message received
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		// The application object must be Base, or this cast throws.
		base = (Base) getApplicationContext();

		// Checks if the user is actually logged in so that it allows the message to be received
		// if user isn't logged in there is no uuid to be sent to the server or for the server to compare
		if (base.prefs.getString("uuid", null) != null) {
			// Only messages with a notification payload are handled, yet the content is read from
			// the data map.
			if (message.getNotification() != null) {
				setupNotification(message.getData());
			}
		} else {
			Log.wtf("KIWI", "Not logged in , cannot receive message");
		}
	}

	/**
	 * Called when a new key is received
	 * @param token The key/token received
	 */
	@Override
	public void onNewToken(String token) {
		base = (Base) getApplicationContext();

		// The token is stored even when logged out, so it can be used after a later login.
		base.prefs.edit().putString("registration_id", token).apply();

		// Register with the server INCASE the user is logged in
		if (base.prefs.getString("access_token", null) != null) {
			base.api.register(getApplicationContext(), "android", token).updateDeviceCallBack(new UpdateDeviceInterface() {
				@Override
				public void onResult(UpdateDeviceModel response) {
					// A non-empty error shows a toast. Status 200 or 201 marks the device
					// registered. Any other status does nothing.
					if (response.getError() != null && !response.getError().equals("")) {
						Utils.showToast(FirebaseService.this,
								Utils.checkInternetConnection(FirebaseService.this, response.getError()));
					} else if (response.getStatus() == 200 || response.getStatus() == 201) {
						Utils.showToast(FirebaseService.this,
								base.resources.getString(R.string.successfully_registered));
						base.prefs.edit().putString("is_registered", "true").apply();
					}
				}
			});
		}
	}

	/**
	 * Setup the notification
	 * @param data The data received from firebase
	 */
	private void setupNotification(Map<String, String> data) {
		// The text comes from the data key "message". The id passed to dispatch below is random in
		// 0–9999, so ids are not guaranteed to be unique.
		priverixNotification = new PriverixNotification(getApplicationContext(), R.drawable.appicon,
				data.get("message"), "polo cpi");

		// This checks when a new message arrives if the app is running to where to redirect the user
		if (Helper.appIsRunning(this))
			priverixNotification.setTriggeredAction(Home.class);
		else
			priverixNotification.setTriggeredAction(Passcode.class);

		// This throw a new random key for notification
		priverixNotification.dispatch(new Random().nextInt(10000));

		// The message is saved only after the notification is dispatched.
		saveDataToPrefs(data);
	}

	/**
	 * Saves the received message to prefs
	 * @param data The data received from firebase
	 */
	private void saveDataToPrefs(Map<String, String> data) {
		// This allows the app to save the message received so that the user can see them in the list
		// of received messages
		try {
			Date currentDate = new Date();
			// A missing or unreadable saved list ends up as an empty list, either in these catches
			// or in the null check below.
			try {
				base.arrays.messages = (ArrayList<String>)Utils.deserialize(
						base.prefs.getString("messages_original", null)
				);
			} catch (IOException e) {
				e.printStackTrace();
				base.arrays.messages = new ArrayList<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				base.arrays.messages = new ArrayList<>();
			}

			if (base.arrays.messages == null) {
				base.arrays.messages = new ArrayList<>();
			}

			// The stored layout is "text%%%dd/MM/yyyy, HH:mm%%%jobId", which NotificationAdapter
			// splits on "%%%". A missing key is concatenated as the text "null".
			base.arrays.messages.add(data.get("message") + "%%%" +
					Utils.convertDateDate(currentDate, "dd/MM/yyyy, HH:mm") + "%%%" + data.get("jobId"));
			try {
				// The whole list is reserialized each time. If that fails, the previously saved
				// list stays in prefs.
				base.prefs.edit().putString("messages_original", Utils.serialize(base.arrays.messages)).apply();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
