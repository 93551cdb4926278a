package com.priverix.polocpi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priverix.polocpi.adapters.JobsAdapter;
import com.priverix.polocpi.interfaces.JobsInterface;
import com.priverix.polocpi.interfaces.UpdateDeviceInterface;
import com.priverix.polocpi.models.JobsModel;
import com.priverix.polocpi.models.UpdateDeviceModel;
import com.priverix.polocpi.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Start screen. It lists jobs, shows the stored push message count and registers the device for
 * push once.
 */
public class Home extends Activity {

  // region  *** PROPERTIES ***

  // region Views
  private ListView              jobsList;
  private TextView              listNoItemsJobs;
  private ProgressBar           loadingJobs;
  private TextView              messageCount;
  private LinearLayout          gcmHolder;
  // endregion

  // region Internal
  private Base                  base;
  private Resources             res;
  private JobsAdapter           jobsAdapter;
  private String                passcode_notification;

  private NotificationManager   notificationManager;
  // endregion

  // endregion

  // region *** BROADCAST RECEIVERS ***
  private BroadcastReceiver reportReceiver        = new BroadcastReceiver() {
    @Override public void onReceive(Context c, Intent i) {
      Bundle reportBundle = i.getExtras();
      String reportStatus = reportBundle.getString("report_status");

      if (reportStatus != null) {
        Utils.showToast(Home.this, reportStatus);
        notificationManager.notify(120, Utils.buildNotification(Home.this, "", "Report", reportStatus));
        // Besides the toast and notification, a report result also reloads the job list.
        getJobs();
      }
    }
  };
  // endregion

  // region *** LIFE CYCLE ***
  /**
   * In the on create will setup all the necessary basic views, load the jobs and check for push.
   *
   * @param savedInstanceState
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    setupTitleBar();            // Set up the title bar;
    // Must run before getJobs and the later calls, which use base and the views assigned here.
    setUpViews();               // Setup views;
    getJobs();                  // Get jobs;
    checkForBundle();           // Check for the extra bundles
    registerForPushIfNeeded();  // Register for push if needed;
    checkForPushMessages();     // We need to check for push messages;
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.left_in, R.anim.right_out);
  }

  @Override protected void onResume() {
    super.onResume();
    registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
    // Runs again on every resume, so the count reflects messages stored while another screen was
    // in front.
    checkForPushMessages();     // We need to check for push messages;
  }

  @Override protected void onPause() {
    super.onPause();
    unregisterReceiver(reportReceiver);
  }
  // endregion

  // region *** IMPLEMENTATIONS ***

  private void checkForBundle() {
    Bundle extrasBundle = getIntent().getExtras();
    if (extrasBundle != null) {
      // Any extras bundle shows the dialog, with whatever the passcode_notification extra holds.
      passcode_notification = extrasBundle.getString("passcode_notification");
      showAlertDialog(passcode_notification);
    }
  }

  private void showAlertDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this, android.R.style.Theme_Holo_Dialog);

    builder.setMessage(message);
    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = builder.create();
    // Called after create() and before show(). It makes the window behind the Holo dialog theme
    // transparent.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
  }

  /**
   * Here we perform the action of going to the jobView;
   *
   * When the user selects any item in the ListView the application will push a new item with the
   * selected position;
   *
   * @param jobPos is the position of the selected job in the array that holds it.
   */
  private void goToJobView(int jobPos) {
    Intent intent = new Intent(Home.this, JobView.class);
    // jobPos indexes base.arrays.jobs after the reverse in getJobs. The adapter shows that same
    // list, so the tapped row and the job line up.
    intent.putExtra("position", jobPos);
    startActivity(intent);
    overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  /**
   * Here we check if we need to register for push;
   *
   * If the device is already marked as registered, will just skip.
   */
  private void registerForPushIfNeeded() {
    // The flag is stored as the string "true" or "false". A missing key counts as not registered.
    String isRegistered = base.prefs.getString("is_registered", "false");
    if (isRegistered.equals("false")) {
      String registration_id = base.prefs.getString("registration_id", null);
      // Without a stored registration id nothing is sent, and the check repeats on the next
      // onCreate.
      if (registration_id != null) {
        base.api.register(getApplicationContext(), "android", registration_id)
          .updateDeviceCallBack(new UpdateDeviceInterface() {
            @Override public void onResult(UpdateDeviceModel model) {

              // A non-empty error string takes precedence over the status code.
              if (model.getError() != null && !model.getError().equals("")) {
                Utils.showToast(Home.this, Utils.checkInternetConnection(Home.this, model.getError()));
              } else {
                if (model.getStatus() == 200 || model.getStatus() == 201) {
                  Utils.showToast(Home.this, base.resources.getString(R.string.successfully_registered));
                  // Persisted only on 200 or 201, so any failure is retried on a later launch.
                  base.prefs.edit().putString("is_registered", "true").apply();
                } else {
                  Utils.showToast(Home.this, base.resources.getString(R.string.error_happened));
                }
              }
            }
          });
      }
    }
  }

  /**
   * Here we check the push Messages.
   *
   * Gets the messages from the Shared Preferences, deserializes them and gets the current
   * length of the array that holds them. The messages are kept no more than 100.
   */
  private void checkForPushMessages() {
    try {
      // If deserializing throws, the assignment is skipped and messages keeps its previous value.
      base.arrays.messages = (ArrayList<String>) Utils.deserialize(base.prefs.getString("messages_original", null));
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // We check if messages are null;
    if (base.arrays.messages != null) {
      if (base.arrays.messages.size() != 0) {
        // We check if we have more than 100 messages, if so we call the drop method
        if (base.arrays.messages.size() <= 100) {
          gcmHolder.setBackgroundResource(R.drawable.notification_av_selector);
          messageCount.setText(String.format(Locale.getDefault(), "%d messages", base.arrays.messages.size()));
        } else {
          // Above 100 entries the list is trimmed and saved, and the count is set there instead.
          optimizePushMessages(base.arrays.messages);
        }
      } else {
        messageCount.setText(R.string.zero_messages);
        gcmHolder.setBackgroundResource(R.drawable.notifications_selector);
      }
    } else {
      messageCount.setText(R.string.zero_messages);
      gcmHolder.setBackgroundResource(R.drawable.notifications_selector);
    }
  }

  /**
   * If the length of the messages array is greater than 100 will simply drop the messages older
   * than the 100 messages, and put them in the preferences.
   *
   * @param messages Is the arrayList that holds the messages
   */
  private void optimizePushMessages(ArrayList<String> messages) {

    // We start iterating backwards;
    for (int i = messages.size() - 1; i >= 0; i--) {
      // If the index is lesser than the messages size minus 100 will just drop it.
      if (i <= ((messages.size() - 1) - 100)) {
        // Walking backwards keeps lower indices valid while removing. This drops indices 0 to
        // size-101 and keeps the last 100: with 105 messages, indices 0-4 go and 100 remain.
        messages.remove(i);
      }
    }

    // We need to serialize it and put it in the shared preferences
    try {
      // Writing the list back means the next read of messages_original already holds at most 100
      // entries.
      base.prefs.edit().putString("messages_original", Utils.serialize(messages)).apply();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // We set the rest of the values.
    gcmHolder.setBackgroundResource(R.drawable.notification_av_selector);
    messageCount.setText(String.format(Locale.getDefault(), "%d%s", messages.size(), getString(R.string.messages)));
  }


  // region Actions
  /**
   * Here we go to the notifications screen.
   */
  private void goToNotifications() {
    Intent intent = new Intent(this, Notifications.class);
    startActivity(intent);
    overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }
  // endregion

  // region Utils
  /**
   * In this function we search the views, check the push messages and set the click listeners.
   */
  private void setUpViews() {
    res               = getResources();
    base              = (Base) getApplicationContext();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    
    gcmHolder         = (LinearLayout) findViewById(R.id.layerNotifications);
    loadingJobs       = (ProgressBar) findViewById(R.id.loadingJobs);
    jobsList          = (ListView) findViewById(R.id.jobsList);
    listNoItemsJobs   = (TextView) findViewById(R.id.listNoItemsJobs);
    messageCount      = (TextView) findViewById(R.id.messageCount);

    checkForPushMessages();

    jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        goToJobView(position);
      }
    });

    gcmHolder.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        goToNotifications();
      }
    });
  }
  // endregion

  // region Visibility
  private void setLoadingJobsVisibility(int code) {
    if (code == 0) {
      loadingJobs.setVisibility(View.GONE);
    } else if(code == 1) {
      loadingJobs.setVisibility(View.VISIBLE);
    }
  }

  private void setFirstVisibility(int code) {
    if(code == 1) {
      jobsList.setVisibility(View.VISIBLE);
    } else if(code == 0) {
      // INVISIBLE keeps the list's layout space, unlike the GONE used for the progress bar.
      jobsList.setVisibility(View.INVISIBLE);
    }
  }

  private void setSecondVisibility(int code) {
    if(code == 1) {
      listNoItemsJobs.setVisibility(View.VISIBLE);
    } else if(code == 0) {
      listNoItemsJobs.setVisibility(View.INVISIBLE);
    }
  }

  private void setVisibility(String error) {
    // "No data" is the empty case and shows the empty text silently. Any other error also shows a
    // toast.
    if (error.equals("No data")) {
      setMainVisibility(2);
    } else {
      Utils.showToast(Home.this, error);
      setMainVisibility(2);
    }
  }

  /**
   * 1 shows the jobs list, 2 shows the no items text, 3 shows the loading indicator.
   */
  private void setMainVisibility(int code) {
    // Any other code leaves visibility unchanged.
    if(code == 1) {
      setFirstVisibility(1);
      setSecondVisibility(0);
      setLoadingJobsVisibility(0);
    } else if (code == 2) {
      setFirstVisibility(0);
      setSecondVisibility(1);
      setLoadingJobsVisibility(0);
    } else if (code == 3) {
      setFirstVisibility(0);
      setSecondVisibility(0);
      setLoadingJobsVisibility(1);
    }
  }
  // endregion

  private void getJobs() {
    // The loading indicator stays visible until the callback switches to state 1 or 2.
    setMainVisibility(3);
    base.api.jobs(Home.this)
      .jobsCallback(new JobsInterface() {
        @Override public void onResult(ArrayList<JobsModel> jobs) {
          // An error arrives as the first element of the list, so the callback must deliver at
          // least one element.
          if (jobs.get(0).getError() != null && !jobs.get(0).getError().equals("")) {
            setVisibility(Utils.checkInternetConnection(Home.this, jobs.get(0).getError()));
          } else {
            setMainVisibility(1);
            base.arrays.jobs = jobs;
            // Reverses the list in place. base.arrays.jobs and the adapter share this order, and
            // goToJobView positions depend on it.
            Collections.reverse(base.arrays.jobs);
            jobsAdapter = new JobsAdapter(Home.this, base.arrays.jobs);
            jobsList.setAdapter(jobsAdapter);
          }
        }
      });
  }

  /**
   * Sets up the titlebar.
   */
  private void setupTitleBar() {
    // Unlike the other screens, home-as-up is not enabled here.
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

  private void goToSettings() {
    Intent intent = new Intent(this, Settings.class);
    startActivity(intent);
    overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  // endregion

  // region *** DROPDOWN OPTIONS ***

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.home, menu);
    return true;
  }

  /**
   * Refresh reloads the messages and the jobs, settings opens the settings screen.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();
    if (id == R.id.action_refresh) {
      // Refresh rereads the stored messages as well as reloading the jobs.
      checkForPushMessages();
      getJobs();
      return true;
    }

    if (id == R.id.action_settings) {
      goToSettings();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
  // endregion
}
