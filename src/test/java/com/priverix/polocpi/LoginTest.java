/*
 * Drives the Login form and checks what follows: the next activity and its flags, the values saved
 * in the shared preferences and the toast shown. A stored passcode makes the launcher skip the
 * form and go to Passcode. Results of the login request and of the push-token fetch are awaited
 * with waitFor rather than asserted at once.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.priverix.polocpi.gcm.FirebaseInstanceAsync;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Starts a new Login on each call, so a second fill in the same test works on fresh fields.
	 */
	private Login fill(String username, String password) {
		Login login = start(Login.class, new Intent());
		((EditText) login.findViewById(R.id.usernameTxt)).setText(username);
		((EditText) login.findViewById(R.id.passwordTxt)).setText(password);
		login.findViewById(R.id.btnSignIn).performClick();
		return login;
	}

	@Test
	public void launcherShowsLoginOrPasscode() {
		Intent launch = base.getPackageManager().getLaunchIntentForPackage(base.getPackageName());
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		assertNotNull(start(Login.class, launch).findViewById(R.id.btnSignIn));
		// Without a stored passcode, Login stays on its form and starts nothing.
		assertNull(nextStarted());

		base.prefs.edit().putString("passcode", "1234").apply();
		Login login = start(Login.class, launch);
		assertEquals(Passcode.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInStoresSessionAndOpensHomeWithPasscode() throws Exception {
		fill("agent", "secret");
		waitFor(() -> shadowOf(base).peekNextStartedActivity() != null);
		Intent home = nextStarted();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// The two flags together make Home the root of a new task, so Back cannot return to Login.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		// The passcode and uuid are echoed from the login reply; the access token is random for
		// each login, so only its presence is checked.
		assertEquals("1234", base.prefs.getString("passcode", null));
		assertNotNull(base.prefs.getString("access_token", null));
		assertEquals("5f0c2a9e-3b1d-4c6e-9a7f-1d2e3f4a5b6c", base.prefs.getString("uuid", null));
		waitFor(() -> base.prefs.getString("registration_id", null) != null);

		start(Home.class, home);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1234"));
	}

	@Test
	public void loginRefusesEmptyFieldAndShowsServerError() throws Exception {
		fill("agent", "");
		assertEquals(base.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());

		fill("agent", "wrong");
		// The toast must carry the server's 401 error text unchanged.
		waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(base.prefs.getString("access_token", null));
		assertNull(nextStarted());
	}

	@Test
	public void freshPushIdReplacesStoredToken() throws Exception {
		base.prefs.edit().putString("registration_id", "old").apply();
		new FirebaseInstanceAsync(base).execute();
		// The default "old" keeps the wait going while the key is missing as well as while it
		// still holds the old value.
		waitFor(() -> !"old".equals(base.prefs.getString("registration_id", "old")));
		assertNotEquals("", base.prefs.getString("registration_id", ""));
	}
}
