/*
 * Shows one entry that opens AboutUs. Between onResume and onPause, a receiver turns each
 * REPORT_SENT broadcast that carries a status into a toast and a notification.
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
import android.widget.TextView;

import com.priverix.polocpi.utils.Utils;

/**
 * Settings screen; its only entry opens AboutUs.
 */
public class Settings extends Activity {

  // region  *** PROPERTIES ***

  // region Views
  private TextView                    aboutUs;
  // endregion

  // region Android
  private NotificationManager         notificationManager;
  // endregion

  // endregion

  // region *** BROADCAST RECEIVERS ***
  private BroadcastReceiver reportReceiver        = new BroadcastReceiver() {
    // Runs on the main thread while the screen is in the foreground, because registration lasts
    // only from onResume to onPause.
    @Override public void onReceive(Context c, Intent i) {
      Bundle reportBundle = i.getExtras();
      // The broadcast is expected to carry extras; the status is read under "report_status".
      String reportStatus = reportBundle.getString("report_status");

      // A broadcast without a status shows nothing.
      if (reportStatus != null) {
        Utils.showToast(Settings.this, reportStatus);
        // notificationManager is set in setupViews during onCreate, before onResume registers this
        // receiver, so it is ready here; the fixed id 120 means each new status replaces the
        // previous notification.
        notificationManager.notify(120, Utils.buildNotification(Settings.this, "", "Report", reportStatus));
      }
    }
  };
  // endregion

  // region *** LIFE CYCLE ***
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    setupTitleBar();  // put the titlebar
    setupViews();     // setup the instance of the views
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Plays the reverse of the forward slide used to open AboutUs, so this screen leaves to the
    // right.
    overridePendingTransition(R.anim.left_in, R.anim.right_out);
  }

  @Override protected void onResume() {
    super.onResume();
    // Only senders holding the REPORT_SENT permission reach the receiver.
    registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
  }

  @Override protected void onPause() {
    super.onPause();
    // Must stay paired with onResume; unregistering a receiver that is not registered throws
    // IllegalArgumentException.
    unregisterReceiver(reportReceiver);
  }
  // endregion

  // region *** IMPLEMENTATIONS ***

  private void setupViews() {
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    aboutUs             = (TextView) findViewById(R.id.aboutUs);
    Base.setTypeFace(aboutUs, true);

    aboutUs.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(new Intent(Settings.this, AboutUs.class));
        // Forward slide: AboutUs enters from the right.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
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

    // Any other item gets the default handling.
    return super.onOptionsItemSelected(item);
  }
  // endregion
}
