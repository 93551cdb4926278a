/*
 * Drives InsertReport for job 3 of the agent account: picking photos from the album and the
 * camera, switching between the comment and instructions tabs, deleting photos, and sending. Each
 * test logs in, lets Home fill base.arrays.jobs and opens the screen on job 3's row, and attach
 * answers the album picker with copied JPEGs. The send test runs ReportsService by hand against
 * the server. It then checks the stored report, the status toast, the notification and the reload
 * of an open Reports screen.
 */
package com.priverix.polocpi;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.priverix.polocpi.services.ReportsService;
import com.sangcomz.fishbun.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;

public class InsertReportTest extends AppTest {
	private int pos; // job 3's row in base.arrays.jobs, as Home filled it

	private InsertReport open() throws Exception {
		logIn("agent", "secret");
		start(Home.class, new Intent());
		// Home's job answer fills base.arrays.jobs, which InsertReport indexes by its position
		// extra.
		waitFor(() -> !base.arrays.jobs.isEmpty());
		while (base.arrays.jobs.get(pos).getJobId() != 3) pos++;
		// pos is found by scanning job ids, so this holds whatever order Home sorts the jobs into.
		return start(InsertReport.class, new Intent().putExtra("position", pos));
	}

	/** Answers the album picker with file Uris of new files, each a copy of a 64x48 JPEG. */
	private ArrayList<String> attach(InsertReport screen, String... names) throws Exception {
		// The read permission is granted before the click, so the button starts the picker instead
		// of asking for the permission.
		shadowOf(base).grantPermissions(READ_EXTERNAL_STORAGE);
		screen.findViewById(R.id.attachPhoto).performClick();
		Intent album = nextStarted();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<Uri> uris = new ArrayList<>();
		ArrayList<String> paths = new ArrayList<>();
		for (String name : names) {
			File photo = new File(base.getFilesDir(), name);
			// Every name gets the same photo, copied over any earlier file of that name.
			Files.copy(Paths.get("stubs/server/photos/front-door.jpg"), photo.toPath(), REPLACE_EXISTING);
			uris.add(Uri.fromFile(photo));
			paths.add(photo.getPath());
		}
		// The picker answer carries the chosen Uris as a Parcelable list under intent_path.
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", uris));
		return paths;
	}

	private void click(InsertReport screen, int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes photos as a device does, from the file itself
	public void composeAsksForStorageTakesAndAttachesPhotos() throws Exception {
		InsertReport screen = open();
		// Without the storage permission, opening the screen first shows an explanation dialog.
		// Dismissing it makes the screen request READ_EXTERNAL_STORAGE.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(base.getString(R.string.external_storage), shadowOf(ask).getTitle().toString());
		ask.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

		ArrayList<String> paths = attach(screen, "a.jpg", "b.jpg");
		ViewGroup strip = screen.findViewById(R.id.inside);
		ImageView thumbnail = (ImageView) strip.getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle(); // lays the strip out; Ion loads a thumbnail when it is drawn
		thumbnail.draw(new Canvas(Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888)));
		waitFor(() -> thumbnail.getDrawable().getIntrinsicWidth() == 64); // the photo's own size, not the placeholder's
		// Once loaded, the drawable has the photo's own 64x48 size.
		assertEquals(48, thumbnail.getDrawable().getIntrinsicHeight());
		// as on a device, the public Pictures folder lies in external storage, the FileProvider's root
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		click(screen, R.id.takePhoto);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result without data still adds the file the screen named as EXTRA_OUTPUT. That
		// makes three thumbnails and three paths, with the album's two first.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, strip.getChildCount());
		assertEquals(paths, base.arrays.imagePaths.subList(0, 2));
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(),
				new File(base.arrays.imagePaths.get(2)).getName()); // the path names the camera's output

		// A new album pick replaces every earlier photo, the camera one included, leaving only
		// c.jpg and one thumbnail.
		assertEquals(attach(screen, "c.jpg"), base.arrays.imagePaths);
		assertEquals(1, strip.getChildCount());
		// Tapping a thumbnail opens the viewer on stored photos at that thumbnail's index.
		strip.getChildAt(0).performClick();
		Intent full = nextStarted();
		assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("storage", full.getStringExtra("image_type"));
		assertEquals(0, full.getIntExtra("position", -1));
	}

	@Test
	public void sendUploadsReportAndOpenScreensReload() throws Exception {
		InsertReport screen = open();
		// A Reports screen for the same job is already open with no reports, so the test can later
		// check that it reloads.
		Reports reports = start(Reports.class, new Intent().putExtra("position", pos));
		waitFor(() -> reports.findViewById(R.id.listNoItemsReports).getVisibility() == View.VISIBLE);
		PackageInfo other = new PackageInfo(); // another installed app, without the report permission
		other.packageName = "com.example.other";
		shadowOf(base.getPackageManager()).installPackage(other);
		Context app = base.createPackageContext(other.packageName, 0);
		app.sendBroadcast(new Intent("com.polocpi.REPORT_SENT")); // open screens ignore its broadcasts
		app.sendBroadcast(new Intent("com.polocpi.REPORT_SENT").putExtra("report_status", "Other app"));
		shadowOf(Looper.getMainLooper()).idle();
		// Neither broadcast, with or without a status, reaches the open screens, because the other
		// app lacks the permission. So no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.writeInstructions)).setText("House empty");
		attach(screen, "door.jpg");
		click(screen, R.id.occupancyPdf);
		// Ticking occupancy in the dialog makes occupancy_report true, while the pdf flag stays
		// false.
		ShadowDialog.getLatestDialog().findViewById(R.id.checkOccupancy).performClick();
		click(screen, R.id.submitReport);
		// Submitting starts ReportsService and closes the screen at once.
		assertTrue(screen.isFinishing());

		Intent upload = shadowOf(base).getNextStartedService();
		RunningServiceInfo running = new RunningServiceInfo(); // the host lists a started service as running
		running.service = upload.getComponent();
		shadowOf(base.getSystemService(ActivityManager.class)).setServices(List.of(running));
		// The recorded start intent is run by hand with start id 1.
		Robolectric.buildService(ReportsService.class, upload).create().startCommand(0, 1);
		waitFor(() -> server.lastReport(3) != null);
		var report = server.lastReport(3);
		// The server stored the typed comment, occupancy true, pdf false and one photo.
		assertEquals("House empty|true|false|1",
				String.join("|", report.content, report.occupancy, report.pdf, "" + report.photos.size()));

		// The report_sent toast follows the service's broadcast, and a notification with id 120 is
		// posted too.
		waitFor(() -> base.getString(R.string.report_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(shadowOf(base.getSystemService(NotificationManager.class)).getNotification(120));
		// Both the job's report count and the open Reports list reload to show one report.
		waitFor(() -> base.arrays.jobs.get(pos).getJobReportCount() == 1);
		ListView list = reports.findViewById(R.id.reportsList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void tabsKeepTypedTextAndBlankCommentIsRefused() throws Exception {
		InsertReport screen = open();
		EditText comment = screen.findViewById(R.id.writeInstructions);
		// Both the empty comment and the space-only comment are refused with an enter_comment
		// toast.
		for (String blank : new String[]{"", " "}) {
			comment.setText(blank);
			click(screen, R.id.submitReport);
		}
		// The instructions tab shows job 3's instruction in the same field and disables editing.
		click(screen, R.id.instructions);
		click(screen, R.id.instructions); // the active tab again changes nothing
		assertEquals("Confirm the house is unoccupied.", comment.getText().toString().trim());
		assertFalse(comment.isEnabled());
		click(screen, R.id.submitReport); // the saved " " counts, not the instruction shown
		// Three refusals in all, each with an enter_comment toast, and no service started.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(base.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(base).getNextStartedService());

		// Text typed on the comment tab survives a trip to the instructions tab and back, and the
		// field is editable again.
		click(screen, R.id.enterComment);
		comment.setText("Gate open");
		click(screen, R.id.instructions);
		click(screen, R.id.enterComment);
		assertEquals("Gate open", comment.getText().toString());
		assertTrue(comment.isEnabled());
		click(screen, R.id.instructions);
		// Submitting from the instructions tab still sends the saved comment, not the instruction
		// on show.
		click(screen, R.id.submitReport);
		assertEquals("Gate open", shadowOf(base).getNextStartedService().getStringExtra("report_content"));
	}

	@Test
	public void deletingPhotoRemovesSamePathAndCancelKeepsIt() throws Exception {
		InsertReport screen = open();
		ArrayList<String> paths = attach(screen, "a.jpg", "b.jpg", "c.jpg");
		ViewGroup strip = screen.findViewById(R.id.inside);
		// Long-presses the middle photo twice: first cancel, which keeps it, then confirm, which
		// removes it.
		for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			strip.getChildAt(1).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		paths.remove(1);
		// The path removed has the same index as the Uri removed, so paths and images stay
		// aligned, with c.jpg moving to index 1.
		assertEquals(paths, base.arrays.imagePaths);
		assertEquals("c.jpg", base.arrays.images.get(1).getLastPathSegment());
		assertEquals(2, strip.getChildCount());
	}
}
