/*
 * Feeds FirebaseService push messages and token updates directly, then checks the posted
 * notification, the message stored in preferences and the device registration the server received.
 * A message is acted on only when the user is logged in and the message has a notification part;
 * either condition alone is ignored. The stored entry has the form text%%%date%%%jobId, with the
 * date shaped as two digits, two digits, four digits, then hours and minutes.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.priverix.polocpi.gcm.FirebaseService;
import com.priverix.polocpi.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTest {
	/**
	 * The service is only created through Robolectric; the tests call its callbacks themselves.
	 */
	private final FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();

	/** A message as the host hands it over: a notification payload plus the data keys. */
	private static RemoteMessage message(boolean withNotification) {
		Bundle bundle = new Bundle();
		// The gcm.n. keys give RemoteMessage its notification part; the data keys are always set,
		// so the false case differs only in lacking that part.
		if (withNotification) {
			bundle.putString("gcm.n.e", "1");
			bundle.putString("gcm.n.title", "Polo CPI");
			bundle.putString("gcm.n.body", "Alarm at the house");
		}
		bundle.putString("message", "Alarm at the house");
		bundle.putString("jobId", "3");
		return new RemoteMessage(bundle);
	}

	private List<Notification> posted() {
		return shadowOf(base.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void pushMessageNotifiesAndIsStored() throws Exception {
		logIn("agent", "secret");
		start(Home.class, new Intent());
		service.onMessageReceived(message(true));

		assertEquals(1, posted().size());
		assertEquals("Alarm at the house", shadowOf(posted().get(0)).getContentText());
		// The notification's PendingIntent is read back through the shadow's saved intent and must
		// lead to Home.
		Intent opens = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		assertEquals(Home.class.getName(), opens.getComponent().getClassName());
		ArrayList<?> stored = (ArrayList<?>) Utils.deserialize(base.prefs.getString("messages_original", null));
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).toString(),
				stored.get(0).toString().matches("Alarm at the house%%%\\d\\d/\\d\\d/\\d{4}, \\d\\d:\\d\\d%%%3"));
	}

	@Test
	public void messageIgnoredWhenLoggedOutOrWithoutNotification() {
		service.onMessageReceived(message(true));
		// Setting uuid stands in for a logged-in state, so this second message fails only for
		// having no notification part.
		base.prefs.edit().putString("uuid", "5f0c2a9e-3b1d-4c6e-9a7f-1d2e3f4a5b6c").apply();
		service.onMessageReceived(message(false));
		assertNull(base.prefs.getString("messages_original", null));
		assertEquals(0, posted().size());
	}

	@Test
	public void newTokenIsStoredAndRegisteredWhenLoggedIn() throws Exception {
		// A token arriving before login is still stored, though nothing can be registered yet.
		service.onNewToken("early");
		assertEquals("early", base.prefs.getString("registration_id", null));

		logIn("agent", "secret");
		service.onNewToken("tok");
		assertEquals("tok", base.prefs.getString("registration_id", null));
		// is_registered is stored as the string "true"; waiting on it covers the asynchronous
		// device post before the server side is checked.
		waitFor(() -> "true".equals(base.prefs.getString("is_registered", null)));
		assertEquals("tok", server.registeredToken(base.prefs.getString("uuid", null)));
		assertEquals(base.getString(R.string.successfully_registered), ShadowToast.getTextOfLatestToast());
	}
}
