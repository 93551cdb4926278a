/*
 * Shows the push messages stored as one serialized list under "messages_original" in base.prefs.
 * onCreate reads that list into base.arrays.messages and gives the same list object to
 * NotificationAdapter. A tap asks the adapter to offer deleting that row, and onPause serializes
 * the list back so the deletions persist. setupViews must run before loadMessages because it sets
 * base and the list view that loadMessages uses. Between onResume and onPause, a REPORT_SENT
 * broadcast that carries a status shows a toast and a notification.
 */
package com.priverix.polocpi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.polocpi.adapters.NotificationAdapter;
import com.priverix.polocpi.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the stored push messages. Tapping one offers to delete it.
 */
public class Notifications extends Activity {

  // region  *** PROPERTIES ***

  // region Views
  private ListView                    notificationsList;
  // endregion

  // region Android
  private NotificationManager         notificationManager;
  // endregion

  // region Local
  private Base                        base;
  /**
   * Shares its list with base.arrays.messages, so the adapter's deletions change what onPause
   * writes.
   */
  private NotificationAdapter         adapter;
  // endregion

  // endregion

  // region *** BROADCAST RECEIVERS ***
  private BroadcastReceiver reportReceiver        = new BroadcastReceiver() {
    @Override public void onReceive(Context c, Intent i) {
      // The broadcast is expected to carry extras; the status is read under "report_status".
      Bundle reportBundle = i.getExtras();
      String reportStatus = reportBundle.getString("report_status");

      // A broadcast without a status shows nothing.
      if (reportStatus != null) {
        Utils.showToast(Notifications.this, reportStatus);
        // The fixed id 120 means each new status replaces the previous notification.
        notificationManager.notify(120, Utils.buildNotification(Notifications.this, "", "Report", reportStatus));
      }
    }
  };
  // endregion

  // region *** LIFE CYCLE ***
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notifications);

    setupTitleBar();  // put the titlebar
    setupViews();     // setup the instance of the views
    loadMessages();   // read the stored messages into the list
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Plays the reverse of the forward slide, so this screen leaves to the right.
    overridePendingTransition(R.anim.left_in, R.anim.right_out);
  }

  @Override protected void onResume() {
    super.onResume();
    // Only senders holding the REPORT_SENT permission reach the receiver; onPause removes it
    // again.
    registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
  }

  /**
   * The adapter deletes only from base.arrays.messages, so the list is written back here.
   */
  @Override protected void onPause() {
    super.onPause();
    // Must stay paired with onResume; unregistering a receiver that is not registered throws
    // IllegalArgumentException.
    unregisterReceiver(reportReceiver);

    try {
      // Writes the whole current list, an empty one included, over the stored string.
      base.prefs.edit().putString("messages_original", Utils.serialize(base.arrays.messages)).apply();
    } catch (IOException e) {
      // If serializing fails, the previously stored messages stay, and deletions made on this
      // visit are not saved.
      e.printStackTrace();
    }
  }
  // endregion

  // region *** IMPLEMENTATIONS ***

  private void loadMessages() {
    try {
      // Replaces the shared list with the stored copy, so the list always starts from what was
      // last saved.
      base.arrays.messages = (ArrayList<String>) Utils.deserialize(base.prefs.getString("messages_original", null));
    } catch (IOException e) {
      e.printStackTrace();
      // A read or class failure leaves the list null, and the check below turns null into an empty
      // list, so the adapter always gets a list.
      base.arrays.messages = null;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      base.arrays.messages = null;
    }

    if (base.arrays.messages == null) {
      base.arrays.messages = new ArrayList<>();
    }

    adapter = new NotificationAdapter(this, base.arrays.messages);
    notificationsList.setAdapter(adapter);
  }

  private void setupViews() {
    base                = (Base) getApplicationContext();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    notificationsList   = (ListView) findViewById(R.id.notificationsList);

    notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // position is the tapped row, and the adapter uses it to pick the entry to delete.
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        adapter.showInfoAlertDialog(Notifications.this, getString(R.string.delete_message),
          getString(R.string.delete_message_description), position);
      }
    });
  }

  /**
   * Sets up the titlebar.
   */
  private void setupTitleBar() {
    getActionBar().setDisplayHomeAsUpEnabled(true);
    // Looks the platform's title view up by name; 0 or a null view skips the styling.
    int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
    if (titleId > 0) {
      TextView title = (TextView) findViewById(titleId);
      if (title != null) {
        title.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the default unit of setTextSize(float).
        title.setTextSize(20);
        // Keeps the current typeface family and only adds bold.
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
      }
    }
  }
  // endregion

  // region *** DROPDOWN OPTIONS ***

  /**
   * Going up closes the screen with the back animation.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      // Runs after finish so that Up leaves with the same animation as Back.
      overridePendingTransition(R.anim.left_in, R.anim.right_out);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
  // endregion
}
