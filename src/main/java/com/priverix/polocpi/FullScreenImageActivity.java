/*
 * Shows images full screen in a swipeable pager, taken from one of two lists held on the shared
 * Application object and opened at the index passed by the launching intent. onCreate first sets
 * up the title bar, then setupViews reads the "position" and "image_type" extras and finds the
 * pager, then setupTypes builds the adapter and title; setupTypes must run last because it reads
 * the fields that setupViews fills. While the screen is resumed, a report-sent broadcast shows a
 * toast and a notification.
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
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.priverix.polocpi.adapters.ImageViewerAdapter;
import com.priverix.polocpi.utils.Utils;

public class FullScreenImageActivity extends Activity {

  // region *** PROPERTIES ***

  // region Views
  private ViewPager           imageViewer;
  // endregion

  // region Android
  private NotificationManager notificationManager;
  // endregion

  // region Local
  private Base                base;
  private Resources           res;
  /**
   * These defaults hold when the intent has no extras: the pager opens at the first item, and the
   * empty type makes setupTypes skip all its setup.
   */
  private int                 position        = 0;
  private String              imageType       = "";
  // endregion

  // endregion

  // region *** BROADCAST RECEIVERS ***
  private BroadcastReceiver reportReceiver    = new BroadcastReceiver() {

    @Override public void onReceive(Context c, Intent i) {

      Bundle reportBundle = i.getExtras();
      String reportStatus = reportBundle.getString("report_status");

      if (reportStatus != null) {
        Utils.showToast(FullScreenImageActivity.this, reportStatus);
        // The fixed id 120 makes each new report status replace the earlier notification instead
        // of adding another one.
        notificationManager.notify(120, Utils.buildNotification(FullScreenImageActivity.this, "", "Report", reportStatus));
      }
    }
  };
  // endregion

  // region *** LIFE CYCLE ***
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_full_screen_image);

    setupTitleBar();
    setupViews();
    setupTypes();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.left_in, R.anim.right_out);
  }

  @Override protected void onResume() {
    super.onResume();
    // Only senders holding this permission can deliver the broadcast, and onPause unregisters it,
    // so reports are received only while this screen is in the foreground.
    registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
  }

  @Override protected void onPause() {
    super.onPause();
    unregisterReceiver(reportReceiver);
  }
  // endregion

  // region *** IMPLEMENTATIONS ***
  private void setupTypes() {
    // Only "storage" and "web" get an adapter; any other non-empty type leaves the pager empty but
    // still adds the page listener.
    if (!imageType.equals("")) {
      if (imageType.equals("storage")) {
        ImageViewerAdapter    pagerAdapter        = new ImageViewerAdapter(this, base.arrays.images, imageType);
        imageViewer.setAdapter(pagerAdapter);
        // The title counts from 1: start position 2 in a list of 5 gives "3", the "of" string,
        // then "5".
        setTitle((position + 1) + res.getString(R.string.of) + base.arrays.images.size());
        imageViewer.setCurrentItem(position);
      } else if (imageType.equals("web")) {
        ImageViewerAdapter    pagerAdapter        = new ImageViewerAdapter(this, base.arrays.webImages, imageType);
        imageViewer.setAdapter(pagerAdapter);
        setTitle((position + 1) + res.getString(R.string.of) + base.arrays.webImages.size());
        imageViewer.setCurrentItem(position);
      }

      imageViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrollStateChanged(int state) { }
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        // This parameter hides the field of the same name, so the field keeps the start index
        // while the title follows the page shown.
        @Override public void onPageSelected(int position) {
          // The total comes from the list that imageType shows, as in the first title.
          setTitle((position + 1) + res.getString(R.string.of) +
                (imageType.equals("storage") ?
                  base.arrays.images.size() : base.arrays.webImages.size()));
        }
      });
    }
  }

  private void setupViews() {
    res = getResources();
    Bundle extrasBundle = getIntent().getExtras();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (extrasBundle != null) {
      // A missing "position" extra reads as 0, so the pager opens at the first image.
      position = extrasBundle.getInt("position");
      imageType = extrasBundle.getString("image_type");
    }

    base = (Base) getApplicationContext();
    imageViewer = (ViewPager) findViewById(R.id.imageViewer);
  }

    /**
     * Sets up the titlebar.
     */
    private void setupTitleBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Looks up the framework's own action bar title view by name; a zero id or a null view
        // means it cannot be found, and the styling is skipped.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView title = (TextView) findViewById(titleId);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTextSize(20);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
            }
        }
    }
    // endregion

    // region *** DROPDOWN OPTIONS ***

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insert_report, menu);
        return true;
    }

    /**
     * Going up closes the screen with the back animation.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Calling finish before overridePendingTransition makes the up button play the same
            // slide-out as the back key.
            FullScreenImageActivity.this.finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // endregion
}
