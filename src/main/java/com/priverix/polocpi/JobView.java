/*
 * Shows the job at one index of base.arrays.jobs, namely its matter, its last day of service (or a
 * "not set" text when that is empty) and its id. Two buttons open Reports or InsertReport, passing
 * the same index on under "position". setupViews must run before setupTexts because it loads Base,
 * the resources and the index that setupTexts reads. While the screen is in the foreground, a
 * receiver turns each REPORT_SENT broadcast that carries a status into a toast and a notification.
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
import android.widget.Button;
import android.widget.TextView;

import com.priverix.polocpi.utils.Utils;

import java.util.Locale;

/**
 * Shows one job and leads to its reports or to a new report.
 */
public class JobView extends Activity {

  // region  *** PROPERTIES ***

  // region Views
  private TextView                    jobMatterJ,
                                      ldosTextJ,
                                      jobTextJ;
  /**
   * Each button opens its screen through goTo, which forwards position.
   */
  private Button                      viewReports,
                                      newReport;
  // endregion

  // region Android
  private NotificationManager         notificationManager;
  // endregion

  // region Local
  private Base                        base;
  /**
   * Used only for the not_set text shown when a job has no last day of service.
   */
  private Resources                   res;
  /**
   * Index into base.arrays.jobs, passed by Home as "position".
   */
  private int                         position        = -1;
  // endregion

  // endregion

  // region *** BROADCAST RECEIVERS ***
  private BroadcastReceiver reportReceiver        = new BroadcastReceiver() {
    @Override public void onReceive(Context c, Intent i) {
      // The broadcast is expected to carry extras; the status is read from them under
      // "report_status".
      Bundle reportBundle = i.getExtras();
      String reportStatus = reportBundle.getString("report_status");

      // A broadcast without a status shows nothing.
      if (reportStatus != null) {
        Utils.showToast(JobView.this, reportStatus);
        // The fixed id 120 means a newer status replaces the earlier notification instead of
        // stacking another one.
        notificationManager.notify(120, Utils.buildNotification(JobView.this, "", "Report", reportStatus));
      }
    }
  };
  // endregion

  // region *** LIFE CYCLE ***
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_job_view);

    setupTitleBar();  // put the titlebar
    setupViews();     // setup the instance of the views, must run before setupTexts
    setupTexts();     // fill in the job
    setupTypeFaces(); // put the typefaces for the views
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Reverses the slide goTo plays (right_in, left_out), so this screen leaves to the right.
    overridePendingTransition(R.anim.left_in, R.anim.right_out);
  }

  @Override protected void onResume() {
    super.onResume();
    // Only senders holding the REPORT_SENT permission reach the receiver; it is registered here
    // and removed in onPause, so it listens only while the screen is visible.
    registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
  }

  @Override protected void onPause() {
    super.onPause();
    // Must stay paired with the registration in onResume; unregistering a receiver that is not
    // registered throws IllegalArgumentException.
    unregisterReceiver(reportReceiver);
  }
  // endregion

  // region *** IMPLEMENTATIONS ***

  private void setupTexts() {
    // Every text comes from jobs.get(position); for example, a position of 2 shows the third job
    // in the list.
    jobMatterJ.setText(base.arrays.jobs.get(position).getMatter());

    String ldos = base.arrays.jobs.get(position).getLastDayOfService();
    // A null or empty string both fall back to not_set.
    if (ldos == null || ldos.equals("")) {
      ldosTextJ.setText(res.getString(R.string.not_set));
    } else {
      ldosTextJ.setText(ldos);
    }

    // The int id is formatted with the device locale, for example 1234 becomes "1234".
    jobTextJ.setText(String.format(Locale.getDefault(), "%d", base.arrays.jobs.get(position).getJobId()));
  }

  private void setupTypeFaces() {
    Base.setTypeFace(jobMatterJ, true);
    Base.setTypeFace(ldosTextJ, true);
    Base.setTypeFace(jobTextJ, true);
    Base.setTypeFace(viewReports, true);
    Base.setTypeFace(newReport, true);
  }

  private void setupViews() {
    res                 = getResources();
    // Base is the application object, which holds the shared lists and the typeface helper.
    base                = (Base) getApplicationContext();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    Bundle extrasBundle = getIntent().getExtras();
    if (extrasBundle != null) {
      // Without extras, position stays -1.
      position = extrasBundle.getInt("position");
    }

    jobMatterJ          = (TextView) findViewById(R.id.jobMatterJ);
    ldosTextJ           = (TextView) findViewById(R.id.ldosTextJ);
    jobTextJ            = (TextView) findViewById(R.id.jobTextJ);
    viewReports         = (Button) findViewById(R.id.viewReports);
    newReport           = (Button) findViewById(R.id.newReport);

    viewReports.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        goTo(Reports.class);
      }
    });

    newReport.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        goTo(InsertReport.class);
      }
    });
  }

  /**
   * Opens the given screen for this job.
   */
  private void goTo(Class<?> screen) {
    Intent intent = new Intent(this, screen);
    // The next screen receives the index under the same "position" key this screen was given.
    intent.putExtra("position", position);
    startActivity(intent);
    // Forward slide: the new screen enters from the right.
    overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  /**
   * Sets up the titlebar.
   */
  private void setupTitleBar() {
    getActionBar().setDisplayHomeAsUpEnabled(true);
    // Looks the platform's action bar title view up by name; 0 means it was not found, and
    // findViewById may still return null, so both checks guard the styling.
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
