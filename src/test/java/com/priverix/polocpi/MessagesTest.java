/*
 * Checks the Notifications list built from stored messages, their deletion through a confirm
 * dialog, and the path from Home's menu through Settings to AboutUs. Each message is one string of
 * text, date and job id joined by "%%%". The list is kept under messages_original as a value
 * serialized with Utils. The tests seed that key before the screen is built and read it back to
 * see what a deletion left behind.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.polocpi.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Notifications, Settings and AboutUs. */
public class MessagesTest extends AppTest {
	/**
	 * Two rows, so that deleting one leaves a remainder to check; only the text and date fields
	 * are asserted, not the trailing id.
	 */
	private static final String FIRST = "Report due%%%01/12/2026, 09:30%%%1", SECOND = "Gate open%%%02/12/2026, 10:00%%%2";

	/**
	 * Seeds the stored list before the activity is built, because the list is already filled once
	 * setup() has taken Notifications through create, start and resume.
	 */
	private ActivityController<Notifications> notifications() throws Exception {
		base.prefs.edit().putString("messages_original", Utils.serialize(new ArrayList<>(Arrays.asList(FIRST, SECOND))))
				.apply();
		return Robolectric.buildActivity(Notifications.class, new Intent()).setup();
	}

	/** Taps the row and answers the dialog it opens with the given button. */
	private AlertDialog answer(ListView list, int row, int button) {
		shadowOf(list).performItemClick(row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Runs whatever the click posted to the main looper, so the list reflects the answer
		// before the caller counts rows.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Always reads row 0, whatever view id is asked for; after the first row is deleted, row 0 is
	 * the former second message.
	 */
	private String row(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void messagesShowTextAndDateAndOkDeletes() throws Exception {
		ListView list = notifications().get().findViewById(R.id.notificationsList);
		assertEquals(2, list.getCount());
		assertEquals("Report due", row(list, R.id.gcmMessage));
		assertEquals("01/12/2026, 09:30", row(list, R.id.gcmDate));

		AlertDialog dialog = answer(list, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(base.getString(R.string.delete_message), shadowOf(dialog).getTitle().toString());
		assertEquals(base.getString(R.string.delete_message_description), shadowOf(dialog).getMessage().toString());
		// OK removes the tapped row at once: 2 rows become 1, and "Gate open" moves to the top.
		assertEquals(1, list.getCount());
		assertEquals("Gate open", row(list, R.id.gcmMessage));
	}

	@Test
	public void deletionStaysAfterLeavingAndCancelKeeps() throws Exception {
		ActivityController<Notifications> screen = notifications();
		ListView list = screen.get().findViewById(R.id.notificationsList);
		// Cancel on row 1 keeps both rows; OK on the same row then removes SECOND.
		answer(list, 1, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getCount());
		answer(list, 1, AlertDialog.BUTTON_POSITIVE);
		// The deletion is checked after the screen is destroyed, so it must already be written to
		// preferences, leaving only FIRST.
		screen.pause().stop().destroy();
		assertEquals(List.of(FIRST), Utils.deserialize(base.prefs.getString("messages_original", null)));
	}

	@Test
	public void settingsFromHomeMenuOpensAboutUs() {
		shadowOf(start(Home.class, new Intent())).clickMenuItem(R.id.action_settings);
		Intent intent = nextStarted();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		start(Settings.class, intent).findViewById(R.id.aboutUs).performClick();
		assertEquals(AboutUs.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aboutUsShowsTextsAndUpOrBackCloses() {
		// Settings is started here only to obtain the intent it builds for AboutUs.
		start(Settings.class, new Intent()).findViewById(R.id.aboutUs).performClick();
		Intent intent = nextStarted();
		AboutUs about = start(AboutUs.class, intent);
		// ids and texts are paired by index; each view must show the string at the same position.
		int[] ids = {R.id.whoWheAre, R.id.whoWeAreText, R.id.capabiltes, R.id.capabilitesText, R.id.reporting,
				R.id.reportingText};
		int[] texts = {R.string.who_we_are, R.string.who_we_are_text, R.string.capabilities, R.string.capabilities_text,
				R.string.reporting, R.string.reporting_text};
		for (int i = 0; i < ids.length; i++)
			assertEquals(base.getString(texts[i]), ((TextView) about.findViewById(ids[i])).getText().toString());

		// Up and Back are each checked on their own AboutUs, because the first one is already
		// finishing.
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
		about = start(AboutUs.class, intent);
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}
}
