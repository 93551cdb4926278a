/*
 * Checks the Home screen against the server's two accounts: agent/secret, which has three jobs,
 * and idle/idle, which has none. The tests cover the order and texts of job rows, one-time push
 * registration, the stored message count and its cap of 100, and the quiet empty state. They also
 * cover the error toasts for a rejected token and reloading through the refresh menu.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.polocpi.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTest {

	/**
	 * The uuid the server gives the agent account. The push token the server registered is looked
	 * up under it.
	 */
	private static final String UUID = "5f0c2a9e-3b1d-4c6e-9a7f-1d2e3f4a5b6c";

	/**
	 * Reads a text view inside a row that is already a child of the list, meaning it has been laid
	 * out.
	 */
	private String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void homeListsJobsNewestFirst() throws Exception {
		logIn("agent", "secret");
		ListView list = start(Home.class, new Intent()).findViewById(R.id.jobsList);
		// Three children means the job list answer has been bound.
		waitFor(() -> list.getChildCount() == 3);
		String[] matters = {"3 Orchard Road, house", "7 Mill Lane, warehouse", "12 Harbour Street, vacant flat"};
		// The middle job has no last day of service, so its row shows not_set. The job ids count
		// down from 3 to 1 as rows go from 0 to 2.
		String[] days = {"2027-01-15", base.getString(R.string.not_set), "2026-12-31"};
		for (int row = 0; row < 3; row++) {
			assertEquals(matters[row], rowText(list, row, R.id.matter));
			assertEquals(days[row], rowText(list, row, R.id.lastDayOfService));
			assertEquals(base.getString(R.string.job_id) + (3 - row), rowText(list, row, R.id.jobId));
		}
	}

	@Test
	public void storedPushIdIsRegisteredOnce() throws Exception {
		logIn("agent", "secret");
		base.prefs.edit().putString("registration_id", "token-1").apply();
		start(Home.class, new Intent());
		// is_registered becomes "true" only after the server accepts the token, so this waits for
		// that answer.
		waitFor(() -> "true".equals(base.prefs.getString("is_registered", null)));
		assertEquals(base.getString(R.string.successfully_registered), ShadowToast.getTextOfLatestToast());
		assertEquals("token-1", server.registeredToken(UUID));

		// Once registered, Home does not send a new token: the server still holds token-1, and no
		// second toast appears.
		base.prefs.edit().putString("registration_id", "token-2").apply();
		ListView list = start(Home.class, new Intent()).findViewById(R.id.jobsList);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("token-1", server.registeredToken(UUID));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void messageCountShowsStoredMessagesAndOpensNotifications() throws Exception {
		logIn("agent", "secret");
		Home home = start(Home.class, new Intent());
		assertEquals(base.getString(R.string.zero_messages), ((TextView) home.findViewById(R.id.messageCount)).getText());

		// Each message joins a text, a date and a last field with %%%. Two of them make the count
		// read "2 messages".
		ArrayList<String> messages = new ArrayList<>(List.of("a%%%01/12/2026, 09:30%%%1", "b%%%02/12/2026, 10:00%%%2"));
		base.prefs.edit().putString("messages_original", Utils.serialize(messages)).apply();
		home = start(Home.class, new Intent());
		assertEquals("2 messages", ((TextView) home.findViewById(R.id.messageCount)).getText().toString());
		home.findViewById(R.id.layerNotifications).performClick();
		assertEquals(Notifications.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeKeepsOnlyTheLast100Messages() throws Exception {
		ArrayList<String> messages = new ArrayList<>();
		// Stores 105 messages before Home opens. No login is needed for the count to show.
		for (int i = 0; i < 105; i++) messages.add("m" + i + "%%%01/12/2026, 09:30%%%1");
		base.prefs.edit().putString("messages_original", Utils.serialize(messages)).apply();

		Home home = start(Home.class, new Intent());
		assertEquals("100" + base.getString(R.string.messages),
				((TextView) home.findViewById(R.id.messageCount)).getText().toString());
		// Home rewrites the stored list to its last 100 entries, dropping m0 to m4.
		assertEquals(messages.subList(5, 105), Utils.deserialize(base.prefs.getString("messages_original", null)));
	}

	@Test
	public void noJobsShowsTextQuietlyButErrorsToast() throws Exception {
		logIn("idle", "idle");
		View noItems = start(Home.class, new Intent()).findViewById(R.id.listNoItemsJobs);
		waitFor(() -> noItems.getVisibility() == View.VISIBLE);
		// An empty job list is not an error: the no-items text shows and no toast appears.
		assertEquals(0, ShadowToast.shownToastCount());

		// An invalid token fails both the job list and the push registration.
		base.prefs.edit().putString("access_token", "invalid").putString("registration_id", "token-1").apply();
		View failed = start(Home.class, new Intent()).findViewById(R.id.listNoItemsJobs);
		// Two toasts appear, one each for the failed job list and the failed registration, and the
		// latest carries the server's Unauthorized text. is_registered stays unset, and the empty
		// text still shows.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertNull(base.prefs.getString("is_registered", null));
	}

	@Test
	public void refreshReloadsJobs() throws Exception {
		logIn("idle", "idle");
		Home home = start(Home.class, new Intent());
		ListView list = home.findViewById(R.id.jobsList);
		waitFor(() -> home.findViewById(R.id.listNoItemsJobs).getVisibility() == View.VISIBLE);

		// Logging in again replaces the stored token, so the refresh fetches the agent's jobs on
		// the same screen.
		logIn("agent", "secret");
		shadowOf(home).clickMenuItem(R.id.action_refresh);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Once jobs arrive, the list shows and the empty text is hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.listNoItemsJobs).getVisibility());
	}
}
