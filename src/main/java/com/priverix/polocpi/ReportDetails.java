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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.priverix.polocpi.helpers.Helper;
import com.priverix.polocpi.interfaces.ReportDetailsInterface;
import com.priverix.polocpi.models.ReportDetailsModel;
import com.priverix.polocpi.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity used to show the details of a report
 */
public class ReportDetails extends Activity implements View.OnClickListener {

	private TextView jobMatterD;
	private TextView ldosTextD;
	private TextView jobTextD;
	private TextView agentInstructionsD;
	private TextView agentInstructionsTextD;
	private TextView agentCommentD;
	private TextView agentCommentTextD;
	private Button insertReportD;
	private ProgressDialog pd;
	private LinearLayout insideD;
	private ReportDetailsModel reportDetailsModel;
	private HorizontalScrollView imagesDHolder;
	private Base base;
	private Resources res;
	/**
	 * These stay -1 only when the intent has no extras. Callers are expected to pass both
	 * position_report and position_job.
	 */
	private int positionReport = -1;
	private int positionJob = -1;
	private ProgressBar loadingReportDetails;
	private TextView listNoItemsReportDetails;
	private LinearLayout textsHolder;
	private NotificationManager notificationManager;

	/**
	 * setupViews must come first, since it assigns base and res, which setupJobTexts reads.
	 * setupJobTexts must run before getReportDetails, because it reads positionReport from the
	 * extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_details);

		setupTitleBar();

		setupViews();

		setupFonts();

		setupJobTexts();

		getReportDetails();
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
				Utils.showToast(ReportDetails.this, responseText);

				// Show a notification
				notificationManager.notify(120,
						Utils.buildNotification(
								ReportDetails.this,
								"",
								"Report",
								responseText));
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
	 * Used to setup texts of JOB text container
	 */
	private void setupJobTexts() {
		// The keys match the ones Reports.goToReportDetails puts. positionJob indexes
		// base.arrays.jobs and positionReport indexes base.arrays.reports.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			positionReport = extras.getInt("position_report");
			positionJob = extras.getInt("position_job");
		}

		jobMatterD.setText(base.arrays.jobs.get(positionJob).getMatter());

		// A null or empty last day of service is shown as not_set.
		if (base.arrays.jobs.get(positionJob).getLastDayOfService() != null)
		{
			String ldos = base.arrays.jobs.get(positionJob).getLastDayOfService();
			if(ldos.equals(""))
			{
				ldosTextD.setText(res.getString(R.string.not_set));
			}
			else
			{
				ldosTextD.setText(base.arrays.jobs.get(positionJob).getLastDayOfService());
			}
		}
		else
		{
			ldosTextD.setText(res.getString(R.string.not_set));
		}
		// Locale.getDefault decides the digit characters.
		jobTextD.setText(String.format(Locale.getDefault(), "%d",
				base.arrays.jobs.get(positionJob).getJobId()));
	}

	/**
	 * Function used to setup texts of the item
	 * @param reportDetailsModel the model of the report
	 */
	private void setupTexts(ReportDetailsModel reportDetailsModel) {
		// The instruction has its HTML removed first; the report content is shown as received.
		agentInstructionsTextD.setText(Helper
				.stripHtml(reportDetailsModel.getInstruction()));
		agentCommentTextD.setText(reportDetailsModel.getReportContent());
	}

	/**
	 * Helper function to setup fonts
	 */
	private void setupFonts() {
		Base.setTypeFace(agentInstructionsD, true);
		Base.setTypeFace(agentCommentD, true);
		Base.setTypeFace(agentCommentTextD, false);
		Base.setTypeFace(agentInstructionsTextD, false);
		Base.setTypeFace(insertReportD, true);
	}

	/**
	 * Initialize views
	 */
	private void setupViews() {
		res = getResources();

		base = (Base) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		jobMatterD = (TextView) findViewById(R.id.jobMatterD);
		ldosTextD = (TextView) findViewById(R.id.ldosTextD);
		jobTextD = (TextView) findViewById(R.id.jobTextD);
		agentInstructionsD = (TextView) findViewById(R.id.agentInstructionsD);
		agentInstructionsTextD = (TextView) findViewById(R.id.agentInstructionsTextD);
		agentCommentD = (TextView) findViewById(R.id.agentCommentD);
		agentCommentTextD = (TextView) findViewById(R.id.agentCommentTextD);
		insertReportD = (Button) findViewById(R.id.insertReportD);
		textsHolder = (LinearLayout) findViewById(R.id.textsHolder);
		insideD = (LinearLayout) findViewById(R.id.insideD);
		imagesDHolder = (HorizontalScrollView) findViewById(R.id.imagesDHolder);
		RelativeLayout topContainerRD = (RelativeLayout) findViewById(R.id.topContainerRD);
		loadingReportDetails = (ProgressBar) findViewById(R.id.loadingReportDetails);
		listNoItemsReportDetails = (TextView) findViewById(R.id.listNoItemsReportDetails);

		// Kept hidden until getReportDetails succeeds.
		textsHolder.setVisibility(View.INVISIBLE);

		insertReportD.setOnClickListener(this);

		// The colour depends on the reports list cached by Reports: red when it is empty, green
		// otherwise.
		if (base.arrays.reports.size() == 0)
			topContainerRD.setBackgroundResource(R.color.redish);
		else
			topContainerRD.setBackgroundResource(R.color.dark_green);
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
		// Only flags 1, 2 and 3 change anything; any other value leaves all three views as they
		// are.
		if (flag == 1) {
			setFirstVisibility(1);
			setSecondVisibility(0);
			setLoadingReportDetailsVisibility(0);
		} else if (flag == 2) {
			setFirstVisibility(0);
			setSecondVisibility(1);
			setLoadingReportDetailsVisibility(0);
		} else if (flag == 3) {
			setFirstVisibility(0);
			setSecondVisibility(0);
			setLoadingReportDetailsVisibility(1);
		}
	}

	/**
	 * Show/Hide the loader
	 *
	 * @param flag Used to set the visibility,
     *             if it is 0, it is invisible
     *                       1, it is visible
	 */
	private void setLoadingReportDetailsVisibility(int flag) {
		// INVISIBLE keeps the loader's layout space, unlike the GONE used in Reports.
		if (flag == 0)
			loadingReportDetails.setVisibility(View.INVISIBLE);
		else if (flag == 1)
			loadingReportDetails.setVisibility(View.VISIBLE);
	}

	/**
	 * Show/Hide the reportDetails container
	 *
     * @param flag Used to set the visibility,
     *             if it is 1, it is visible
     *                 ---: 0, it is invisible
     */
	private void setFirstVisibility(int flag) {
		if (flag == 1)
			textsHolder.setVisibility(View.VISIBLE);
		else if (flag == 0)
			textsHolder.setVisibility(View.INVISIBLE);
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
			listNoItemsReportDetails.setVisibility(View.VISIBLE);
		else if (flag == 0)
			listNoItemsReportDetails.setVisibility(View.INVISIBLE);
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
	 * Get the details of the selected report
	 */
	private void getReportDetails() {
		// The loader is shown first. Success switches to the texts with setMainVisibility(1), an
		// error to the no-report text with setMainVisibility(2).
		setMainVisibility(3);

		// Depends on base.arrays.reports still holding the list whose row was tapped, so that
		// positionReport points at the same report.
		base.api.reportDetails(this,
				base.arrays.reports.get(positionReport).getJobReportId())
				.reportDetailsCallback(new ReportDetailsInterface() {
					@Override
					public void onResult(ReportDetailsModel reportDetails) {
						if (reportDetails != null) {
							// A non-empty error string means failure. The toast text comes from
							// Utils.checkInternetConnection.
							if (reportDetails.getError() != null
									&& !reportDetails.getError().equals("")) {
								// there is an error
								String errorMessage = Utils.checkInternetConnection(
										ReportDetails.this,
										reportDetails.getError());

								setMainVisibility(2);
								Utils.showToast(ReportDetails.this, errorMessage);
							} else {
								textsHolder.setVisibility(View.VISIBLE);

								reportDetailsModel = reportDetails;

								setupTexts(reportDetailsModel);

								loadImages(reportDetailsModel.getImages());

								setMainVisibility(1);
							}
						}
					}
				});
	}

	/**
	 * Load images to imagesDHolder
	 *
	 * @param webImages
	 *            A list of images downloaded from server
	 */
	private void loadImages(ArrayList<String> webImages) {
		// Clears earlier thumbnails so a repeated load does not add duplicates.
		insideD.removeAllViews();

		// Stored on base so that the index passed in showFullScreenImage refers to this list.
		base.arrays.webImages = webImages;

		if (webImages.size() != 0) {
			for (int i = 0; i < webImages.size(); i++) {
				String image = webImages.get(i);
				// Each thumbnail is 10 px shorter than the holder's current height, has a 7 px
				// left margin and a width that follows its content.
				LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, imagesDHolder
								.getHeight() - 10);
				marginParams.leftMargin = 7;

				ImageView imageView = new ImageView(this);
				imageView.setId(i);
				// The tag holds the list index i, which the click handler reads back.
				imageView.setTag(i);

				Ion.with(imageView).placeholder(R.drawable.def).load(image);
				imageView.setAdjustViewBounds(true);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The tag was stored as a boxed int, so this cast unboxes it.
						int id = (int) v.getTag();

						showFullScreenImage(id);
					}
				});

				// Add view
				insideD.addView(imageView, marginParams);
			}
		}
	}

	/**
	 * Used to open the clicked image in full screen
	 *
	 * @param id
	 *            The position of the clicked image
	 */
	private void showFullScreenImage(int id) {
		// position is the index into base.arrays.webImages, and image_type is "web".
		Intent intent = new Intent(this, FullScreenImageActivity.class);
		intent.putExtra("position", id);
		intent.putExtra("image_type", "web");
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Go to InsertReport activity
	 */
	private void goToInsertReport() {
		Intent intent = new Intent(this, InsertReport.class);
		// The same job and report positions are passed on unchanged.
		intent.putExtra("position_job", positionJob);
		intent.putExtra("position_report", positionReport);
		startActivity(intent);

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.insertReportD) {
			goToInsertReport();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The Up button behaves like Back, using the same reverse animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
