/*
 * Base class for the Robolectric tests. Before each test it starts ApiServer on the port in
 * base_url, so the app's real Api calls reach it, and it stops the server afterwards. Helpers idle
 * the main looper until asynchronous answers land, log in and store the session as Login does,
 * start activities through their lifecycle and read the next activity the app started.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.priverix.polocpi.models.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import gms.ShadowFirebaseInstanceId;

/**
 * Runs the app with Base as its application against the API server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class)
public abstract class AppTest {
	protected Base base;
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		base = (Base) RuntimeEnvironment.getApplication();
		// The port comes from the app's own base_url, so the server listens where the app already
		// sends its requests.
		server = new ApiServer(URI.create(base.getString(R.string.base_url)).getPort());
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// Clears the Firebase instances so the next test's application can set Firebase up again.
		FirebaseApp.clearInstancesForTest();
	}

	/** Idles the main looper, where answers and broadcasts arrive, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit. Each pass idles the looper, then sleeps 10 ms so the server thread can
		// answer.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Logs in through the app's Api and keeps the session as Login does. */
	protected void logIn(String username, String password) throws InterruptedException {
		// A one-element array lets the callback lambda hand back the answer.
		final LoginModel[] answer = new LoginModel[1];
		base.api.login(base, username, password).loginCallback(model -> answer[0] = model);
		waitFor(() -> answer[0] != null);
		// Stores the token, uuid and passcode under the keys the screens read for later requests.
		base.prefs.edit().putString("access_token", answer[0].getAccessToken())
				.putString("uuid", answer[0].getUuid()).putString("passcode", answer[0].getPasscode()).apply();
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the lifecycle through resume, so the screen has already sent its first
		// requests when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(base).getNextStartedActivity();
	}
}
