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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.priverix.polocpi.utils.Utils;

/**
 * Static info screen whose only live behaviour is reporting upload results while it is in the
 * foreground.
 */
public class AboutUs extends Activity {

  // region  *** PROPERTIES ***

  // region Views
  private TextView                    whoWeAre,
                                      capabilites,
                                      reporting;
  private TextView                    whoWeAreText,
                                      capabilitesText,
                                      reportingText;
  // endregion

  // region Android
  private NotificationManager         notificationManager;
  // endregion

  // endregion

  // region *** BROADCAST RECEIVERS ***
  private BroadcastReceiver reportReceiver        = new BroadcastReceiver() {

    // Runs for each "com.polocpi.REPORT_SENT" broadcast received between onResume and onPause.
    // Broadcasts without a report_status extra are ignored.
    @Override public void onReceive(Context c, Intent i) {

      Bundle reportBundle = i.getExtras();
      String reportStatus = reportBundle.getString("report_status");

      if (reportStatus != null) {
        Utils.showToast(AboutUs.this, reportStatus);
        // The fixed id 120 makes each new report status replace the previous report notification
        // instead of adding another.
        notificationManager.notify(120, Utils.buildNotification(AboutUs.this, "", "Report", reportStatus));
      }
    }
  };
  // endregion

  // region *** LIFE CYCLE ***
  /**
   * In the creation phase we make all the setups: title bar, views and typefaces.
   * @param savedInstanceState
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the setup calls below, because they look up views inside it.
    setContentView(R.layout.activity_about_us);

    setupTitleBar();  // put the titlebar
    setupViews();     // setup the instance of the views
    setupTypeFaces(); // put the typefaces for the views
  }

  /**
   * Overriding the onBackPressed toi have the backPressed animations.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    // Called right after the finish done by super, so the closing slide mirrors the
    // right_in/left_out transition used when screens open.
    overridePendingTransition(R.anim.left_in, R.anim.right_out);
  }

  /**
   * When we resume the activity we need to register it to listen to the report status.
   */
  @Override protected void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause so the two calls always pair up. Unregistering a
    // receiver that is not registered throws.
    registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
  }

  /**
   * On pause we need to unregister the report status listener.
   */
  @Override protected void onPause() {
    super.onPause();
    unregisterReceiver(reportReceiver);
  }
  // endregion

  // region *** IMPLEMENTATIONS ***

  /**
   * Sets up the typeFaces;
   */
  private void setupTypeFaces() {
    Base.setTypeFace(whoWeAre, true);
    Base.setTypeFace(capabilites, true);
    Base.setTypeFace(reporting, true);
    Base.setTypeFace(whoWeAreText, false);
    Base.setTypeFace(capabilitesText, false);
    Base.setTypeFace(reportingText, false);
  }

  /**
   * Searches the views and instantiates them.
   */
  private void setupViews() {
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    whoWeAre            = (TextView) findViewById(R.id.whoWheAre);
    whoWeAreText        = (TextView) findViewById(R.id.whoWeAreText);
    capabilites         = (TextView) findViewById(R.id.capabiltes);
    capabilitesText     = (TextView) findViewById(R.id.capabilitesText);
    reporting           = (TextView) findViewById(R.id.reporting);
    reportingText       = (TextView) findViewById(R.id.reportingText);
  }

    /**
     * Sets up the titlebar.
     */
    private void setupTitleBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is a platform-internal id. getIdentifier returns 0 when it does not
        // exist, hence the check.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            // This can still be null when the title view is not part of this window's hierarchy.
            TextView title = (TextView) findViewById(titleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                // The size is in scaled pixels.
                title.setTextSize(20);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
            }
        }
    }
    // endregion

    // region *** DROPDOWN OPTIONS ***

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_us, menu);
        return true;
    }

    /**
     * Going up closes the screen with the back animation.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Uses the same transition as onBackPressed, so going up and going back look alike.
            AboutUs.this.finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // endregion
}
