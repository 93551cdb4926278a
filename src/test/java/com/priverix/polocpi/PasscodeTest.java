/*
 * Checks the Passcode screen. A matching entry opens Home as a new task, while a wrong, empty or
 * unstored passcode only raises a toast. Forgot-passcode asks for confirmation before it wipes
 * every preference and returns to Login.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PasscodeTest extends AppTest {

	/**
	 * Each call starts a new Passcode screen, so no field state carries over, though the toast
	 * count keeps growing across calls.
	 */
	private Passcode enter(String passcode) {
		Passcode screen = start(Passcode.class, new Intent());
		((EditText) screen.findViewById(R.id.enterPasscodeTxt)).setText(passcode);
		screen.findViewById(R.id.btnLogin).performClick();
		return screen;
	}

	@Test
	public void rightPasscodeOpensHomeClearingBackStack() {
		base.prefs.edit().putString("passcode", "1234").apply();
		enter("1234");
		Intent home = nextStarted();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}

	@Test
	public void passcodeCheckRefusesWrongEmptyOrUnstored() {
		base.prefs.edit().putString("passcode", "1234").apply();
		enter("4321");
		assertEquals(base.getString(R.string.invalid_passcode), ShadowToast.getTextOfLatestToast());
		enter("");
		assertEquals(base.getString(R.string.empty_passcode), ShadowToast.getTextOfLatestToast());

		// Once the passcode is removed, even "1234" is refused, and with the empty-passcode text
		// rather than the invalid one.
		base.prefs.edit().remove("passcode").apply();
		enter("1234");
		assertEquals(base.getString(R.string.empty_passcode), ShadowToast.getTextOfLatestToast());
		// One toast for each of the three attempts, and none of them started an activity.
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(nextStarted());
	}

	@Test
	public void forgotPasscodeCancelOnlyClosesOkClearsPrefsAndOpensLogin() throws Exception {
		base.prefs.edit().putString("passcode", "1234").putString("access_token", "t").apply();
		Passcode screen = start(Passcode.class, new Intent());

		screen.findViewById(R.id.forgotPasscode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits for the dialog to close before checking that cancel changed nothing.
		waitFor(() -> !dialog.isShowing());
		assertEquals("1234", base.prefs.getString("passcode", null));
		assertNull(nextStarted());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.forgotPasscode).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.isFinishing());
		// OK clears every preference, not just the passcode and token seeded above.
		assertTrue(base.prefs.getAll().isEmpty());
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}
}
