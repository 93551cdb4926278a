package com.priverix.polocpi;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.polocpi.adapters.ReportsAdapter;
import com.priverix.polocpi.interfaces.ReportsInterface;
import com.priverix.polocpi.models.ReportsModel;
import com.priverix.polocpi.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity used to list reports of a job which is selected from job list
 */
public class Reports extends Activity {

	private ListView reportsList;
	private TextView jobMatterR;
	private TextView ldosTextR;
	private TextView jobTextR;
	private TextView listNoItemsReports;
	private ProgressBar loadingReports;
	private ProgressDialog pd;
	private Base base;
	private ReportsAdapter reportsAdapter;
	private Resources res;
	/**
	 * This stays -1 only when the intent has no extras. The caller is expected to pass "position"
	 * as an index into base.arrays.jobs.
	 */
	private int position = -1;
	private RelativeLayout topContainerR;
	private NotificationManager notificationManager;

	/**
	 * setupViews must run before setupTexts, because it assigns base, res and topContainerR.
	 * setupTexts must run before getReports, because it reads position.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reports);

		setupTitleBar();
		setupViews();
		setupTexts();
		setupFonts();

		getReports();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register receiver when the report is sent
		registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
	}

	/**
	 * Receiver used when a report is sent
	 */
	private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();

			String responseText = extras.getString("report_status");

			if (responseText != null) {

				// Show a toast
				Utils.showToast(Reports.this, responseText);

				// Show a notification
				notificationManager.notify(120,
						Utils.buildNotification(
								Reports.this,
								"",
								"Report",
								responseText));

				// Every report-sent broadcast received while this screen is in the foreground
				// reloads the list.
				getReports();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Cancel progress dialog if it is showing
		if (pd != null && pd.isShowing())
			pd.cancel();
		
		// Unregister receiver
		unregisterReceiver(reportReceiver);
	}

	/**
	 * Setup ActionBar text color,size and type
	 */
	private void setupTitleBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		int actionBarTitle = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		if (actionBarTitle > 0) {
			TextView title = (TextView) findViewById(actionBarTitle);
			if (title != null) {
				title.setTextColor(Color.WHITE);
				title.setTextSize(20);
				title.setTypeface(title.getTypeface(), Typeface.BOLD);
			}
		}
	}

	/**
	 * Function used to setup texts and background color of top container
	 */
	private void setupTexts() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			position = extras.getInt("position");
		}

		// Red means the job has no reports and green means it has some; this uses the count stored
		// on the job, not the fetched list.
		if (base.arrays.jobs.get(position).getJobReportCount() == 0)
			topContainerR.setBackgroundResource(R.color.redish);
		else
			topContainerR.setBackgroundResource(R.color.dark_green);

		jobMatterR.setText(base.arrays.jobs.get(position).getMatter());

		if (base.arrays.jobs.get(position).getLastDayOfService() != null)
		{
			String ldos = base.arrays.jobs.get(position).getLastDayOfService();
			if(ldos.equals(""))
			{
				ldosTextR.setText(res.getString(R.string.not_set));
			}
			else
			{
				ldosTextR.setText(base.arrays.jobs.get(position).getLastDayOfService());
			}
		}
		else
		{
			ldosTextR.setText(res.getString(R.string.not_set));
		}
		// Prints only the job id, with the same format as ReportDetails.
		jobTextR.setText(String.format(Locale.getDefault(), "%d", base.arrays.jobs.get(position).getJobId()));
	}

	/**
	 * Helper function to setup fonts
	 */
	private void setupFonts()
	{
		Base.setTypeFace(listNoItemsReports, true);
	}

	/**
	 * Initialize views
	 */
	private void setupViews() {

		res = getResources();

		base = (Base) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		reportsList = (ListView) findViewById(R.id.reportsList);
		jobMatterR = (TextView) findViewById(R.id.jobMatterR);
		ldosTextR = (TextView) findViewById(R.id.ldosTextR);
		jobTextR = (TextView) findViewById(R.id.jobTextR);
		listNoItemsReports = (TextView) findViewById(R.id.listNoItemsReports);
		topContainerR = (RelativeLayout) findViewById(R.id.topContainerR);
		loadingReports = (ProgressBar) findViewById(R.id.loadingReports);

		// position is the job index field, and reportPosition is the tapped row. The row index is
		// later used as an index into base.arrays.reports, the same list the adapter shows.
		reportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int reportPosition, long id) {
				goToReportDetails(position, reportPosition);
			}
		});
	}
	
	/**
	 * Go to report details activity to show details of the report
	 *
	 * @param position_job
	 *            Passes position of job
	 */
	private void goToReportDetails(int position_job, int position_report) {
		Intent intent = new Intent(this, ReportDetails.class);
		intent.putExtra("position_report", position_report);
		intent.putExtra("position_job", position_job);
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reports, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_refresh:
			getReports();
			return true;

		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;

		default:
			break;
		}

		// Menu items not handled above fall through to here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Show/Hide the loader
	 *
	 * @param flag Used to set the visibility,
     *             if it is 0, it is gone
     *                        1, it is visible
	 */
	private void setLoadingReportsVisibility(int flag) {
		// GONE frees the loader's space, unlike INVISIBLE in the other two helpers.
		if (flag == 0)
			loadingReports.setVisibility(View.GONE);
		else if (flag == 1)
			loadingReports.setVisibility(View.VISIBLE);
	}

	/**
	 * Show/Hide the reports list
	 *
     * @param flag Used to set the visibility,
     *             if it is 1, it is visible
     *                 ---: 0, it is invisible
     */
	private void setFirstVisibility(int flag) {
		if (flag == 1)
			reportsList.setVisibility(View.VISIBLE);
		else if (flag == 0)
			reportsList.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show/Hide the No report to show text
	 *
     * @param flag Used to set the visibility,
     *             if it is 1, it is visible
     *                 ---: 0, it is invisible
     */
	private void setSecondVisibility(int flag) {
		if (flag == 1)
			listNoItemsReports.setVisibility(View.VISIBLE);
		else if (flag == 0)
			listNoItemsReports.setVisibility(View.INVISIBLE);
	}

	/**
	 * Used to show/hide the loader and the text which shows up when
	 * there is no report added to the job
	 * @param flag Used to set the visibility, if it is 1, the list is
     *             visible and the loader & text invisible
	 *              2, the text is visible and the list & loader invisible
	 *              3, the loader is visible and the list &
     *              text invisible
	 */
	private void setMainVisibility(int flag) {
		if (flag == 1) {
			setFirstVisibility(1);
			setSecondVisibility(0);
			setLoadingReportsVisibility(0);
		} else if (flag == 2) {
			setFirstVisibility(0);
			setSecondVisibility(1);
			setLoadingReportsVisibility(0);
		} else if (flag == 3) {
			setFirstVisibility(0);
			setSecondVisibility(0);
			setLoadingReportsVisibility(1);
		}
	}

	/**
	 * Set the visibility of text which says: There are no reports added
     *                                        to this job in the system yet!
     * @param errorMessage The text which is shown as a toast unless it is "No data"
	 */
	private void setVisibility(String errorMessage)
	{
		// The empty-state text is always shown. The toast is skipped only when errorMessage is
		// exactly "No data".
		setMainVisibility(2);
		
		if(!errorMessage.equals("No data"))
		{
			Utils.showToast(this, errorMessage);
		}
	}

	/**
	 * Gets all the reports of a selected job from API
	 */
	private void getReports() {
		// The loader is shown first. With a job id of -1 no request is made, and a null or empty
		// result also leaves the loader showing.
		setMainVisibility(3);

		if (base.arrays.jobs.get(position).getJobId() != -1) {
			base.api.reports(this, base.arrays.jobs.get(position).getJobId()).reportsCallBack(new ReportsInterface() {
				@Override
				public void onResult(ArrayList<ReportsModel> reports) {
					if (reports != null) {
						if (reports.size() != 0) {
							// A failure is reported through the error field of the first element.
							if (reports.get(0).getError() != null
									&& !reports.get(0).getError().equals("")) {
								// there is an error
								String errorMessage = Utils.checkInternetConnection(
										Reports.this,
										reports.get(0).getError());

								setVisibility(errorMessage);
							} else {
								setMainVisibility(1);

								// base.arrays.reports is replaced only on success. ReportDetails
								// reads it by row index, so it must stay the list the adapter is
								// bound to.
								base.arrays.reports = reports;

								reportsAdapter = new ReportsAdapter(
										Reports.this, base.arrays.reports);
								reportsList.setAdapter(reportsAdapter);

							}
						}
					}
				}
			});
		}
	}
}
