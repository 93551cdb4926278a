/*
 * Walks from Home through JobView, Reports and ReportDetails to the full-screen photo viewer for
 * the agent account's jobs. Each step taps a row or button, reads the intent the app started and
 * opens that screen with it, so the position extras passed along are checked on the way. On the
 * server, job 1 has two reports and job 3 has none. One test uploads a third report to job 1 and
 * refreshes.
 */
package com.priverix.polocpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

/** Home -> JobView -> Reports -> ReportDetails -> FullScreenImageActivity. */
public class JobScreensTest extends AppTest {
	private ListView jobs;

	@Before
	public void openHome() throws Exception {
		logIn("agent", "secret");
		jobs = start(Home.class, new Intent()).findViewById(R.id.jobsList);
	}

	/** Taps the row once the list is loaded; returns the intent it starts. */
	private Intent tap(ListView list, int row, Class<?> screen) throws InterruptedException {
		// Waits until the adapter exists, so the tap hits loaded rows.
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(row);
		return started(screen);
	}

	private Intent started(Class<?> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Rows are in reversed server order: 0 is job 3 (no reports), 2 is job 1. */
	private Reports reports(int row) throws InterruptedException {
		// Opens JobView for the row and presses view-reports, then starts Reports from the intent
		// that button sent.
		start(JobView.class, tap(jobs, row, JobView.class)).findViewById(R.id.viewReports).performClick();
		return start(Reports.class, started(Reports.class));
	}

	private ReportDetails details() throws InterruptedException {
		// Row 2 is job 1, and its first report opens ReportDetails.
		return start(ReportDetails.class, tap(reports(2).findViewById(R.id.reportsList), 0, ReportDetails.class));
	}

	private String text(TextView view) {
		return view.getText().toString();
	}

	private String row(ListView list, int position) {
		// Builds the row view from the adapter itself, so a row can be read without being laid out
		// in the list.
		View row = list.getAdapter().getView(position, null, list);
		return text(row.findViewById(R.id.reportId)) + " " + text(row.findViewById(R.id.reportDate)) + " "
				+ text(row.findViewById(R.id.reportTime));
	}

	private int color(View view) {
		// The header background is a plain colour drawable, and its colour marks whether the job
		// has reports.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void jobViewShowsJobAndOpensReportsOrNewReport() throws Exception {
		JobView job = start(JobView.class, tap(jobs, 2, JobView.class));
		assertEquals("12 Harbour Street, vacant flat", text(job.findViewById(R.id.jobMatterJ)));
		// Row 2 is job 1, which shows its matter, last day of service and id.
		assertEquals("2026-12-31", text(job.findViewById(R.id.ldosTextJ)));
		assertEquals("1", text(job.findViewById(R.id.jobTextJ)));

		job.findViewById(R.id.viewReports).performClick();
		// Both buttons pass on the same list position, 2.
		assertEquals(2, started(Reports.class).getIntExtra("position", -1));
		job.findViewById(R.id.newReport).performClick();
		assertEquals(2, started(InsertReport.class).getIntExtra("position", -1));
	}

	@Test
	public void reportsListDateAndTimeColourRefreshAndEmptyJob() throws Exception {
		Reports reports = reports(2);
		ListView list = reports.findViewById(R.id.reportsList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(base.getColor(R.color.dark_green), color(reports.findViewById(R.id.topContainerR)));
		// Each row shows the report id, then the posted time split into date and time, e.g. report
		// 11 at 01/12/2026 09:30.
		assertEquals("report ID - 11 01/12/2026 09:30", row(list, 0));
		assertEquals("report ID - 12 08/12/2026 10:15", row(list, 1));

		boolean[] sent = new boolean[1];
		// Uploads a report with no photos straight through the Api, so the refresh then lists
		// three reports.
		base.api.upload(base, 1, "Gate shut.", "false", "false", new ArrayList<>())
				.updateDeviceCallBack(model -> sent[0] = true);
		waitFor(() -> sent[0]);
		shadowOf(reports).clickMenuItem(R.id.action_refresh);
		waitFor(() -> list.getAdapter().getCount() == 3);

		Intent intent = tap(list, 0, ReportDetails.class);
		// The ReportDetails intent carries the report's position and the job's position.
		assertEquals(0, intent.getIntExtra("position_report", -1));
		assertEquals(2, intent.getIntExtra("position_job", -1));

		// Row 0 is job 3, which has no reports, so it shows the red header and the no_reports
		// text.
		Reports empty = reports(0);
		waitFor(() -> empty.findViewById(R.id.listNoItemsReports).getVisibility() == View.VISIBLE);
		assertEquals(base.getColor(R.color.redish), color(empty.findViewById(R.id.topContainerR)));
		assertEquals(base.getString(R.string.no_reports), text(empty.findViewById(R.id.listNoItemsReports)));
	}

	@Test
	public void reportDetailsShowTextsPhotoAndInsertReport() throws Exception {
		ReportDetails details = details();
		ViewGroup photos = details.findViewById(R.id.insideD);
		waitFor(() -> photos.getChildCount() > 0);
		assertEquals("Check the front door and the windows.", text(details.findViewById(R.id.agentInstructionsTextD)));
		assertEquals("Front door locked, windows intact.", text(details.findViewById(R.id.agentCommentTextD)));
		assertEquals(1, photos.getChildCount());

		photos.getChildAt(0).performClick();
		Intent intent = started(FullScreenImageActivity.class);
		assertEquals(0, intent.getIntExtra("position", -1));
		// From ReportDetails the viewer pages through web photos, whose urls are kept in
		// base.arrays.webImages.
		assertEquals("web", intent.getStringExtra("image_type"));
		assertTrue(base.arrays.webImages.get(0).endsWith("/photos/front-door.jpg"));

		details.findViewById(R.id.insertReportD).performClick();
		// From the details screen, InsertReport gets the job as position_job, not as position as
		// from JobView.
		assertEquals(2, started(InsertReport.class).getIntExtra("position_job", -1));
	}

	@Test
	public void fullScreenTitleFollowsPageForWebAndStoredPhotos() throws Exception {
		ViewGroup photos = details().findViewById(R.id.insideD);
		waitFor(() -> photos.getChildCount() > 0);
		photos.getChildAt(0).performClick();
		String of = base.getString(R.string.of);
		// The title is the page number, the of text, then the count, so the single web photo gives
		// 1 of 1.
		assertEquals("1" + of + "1", start(FullScreenImageActivity.class, started(FullScreenImageActivity.class)).getTitle().toString());

		for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"})
			base.arrays.images.add(Uri.fromFile(new File(base.getCacheDir(), name)));
		FullScreenImageActivity viewer = start(FullScreenImageActivity.class,
				new Intent(base, FullScreenImageActivity.class).putExtra("position", 1).putExtra("image_type", "storage"));
		ViewPager pager = viewer.findViewById(R.id.imageViewer);
		// Opened at position 1, the title reads 2 of 3, and turning to the last page changes it to
		// 3 of 3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2" + of + "3", viewer.getTitle().toString());
		pager.setCurrentItem(2);
		assertEquals("3" + of + "3", viewer.getTitle().toString());
	}
}
