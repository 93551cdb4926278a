/*
 * Reads the job and report fields from the start intent and passes them, with the chosen photo
 * paths, to the Api upload. When the callback answers, the outcome becomes one status text. That
 * text is broadcast under a permission, and then the service stops for that start.
 */
package com.priverix.polocpi.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.priverix.polocpi.Base;
import com.priverix.polocpi.R;
import com.priverix.polocpi.interfaces.UpdateDeviceInterface;
import com.priverix.polocpi.models.UpdateDeviceModel;
import com.priverix.polocpi.utils.Utils;

/**
 * Uploads a report composed in InsertReport and broadcasts com.polocpi.REPORT_SENT with the
 * outcome as report_status.
 */
public class ReportsService extends Service {

	/**
	 * Extras: position (index into base.arrays.jobs), report_content, occupancy_report and
	 * pdf_required. The photos are base.arrays.imagePaths.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Base base = (Base) getApplicationContext();
		Bundle extras = intent.getExtras();
		// The position extra indexes base.arrays.jobs, so the list must still hold the row the
		// screen was opened on.
		int jobId = base.arrays.jobs.get(extras.getInt("position")).getJobId();

		base.api.upload(this, jobId, extras.getString("report_content"),
				extras.getString("occupancy_report"), extras.getString("pdf_required"),
				base.arrays.imagePaths)
				.updateDeviceCallBack(new UpdateDeviceInterface() {
					@Override
					public void onResult(UpdateDeviceModel model) {
						String status;
						// Error text wins over the status, and with no connected network it
						// becomes no_connection. Only 200 and 201 count as sent, so a 500 without
						// error text gives error_happened.
						if (model.getError() != null && !model.getError().equals(""))
							status = Utils.checkInternetConnection(ReportsService.this, model.getError());
						else if (model.getStatus() == 200 || model.getStatus() == 201)
							status = getString(R.string.report_sent);
						else
							status = getString(R.string.error_happened);

						// Only receivers that hold the named permission get this broadcast.
						sendBroadcast(new Intent("com.polocpi.REPORT_SENT").putExtra("report_status", status),
								"com.priverix.polocpi.permission.REPORT_SENT");
						// stopSelf with this startId stops nothing if a later start has arrived,
						// so an upload started meanwhile keeps the service alive.
						stopSelf(startId);
					}
				});

		// The service is not restarted after being killed, so an upload lost with the process is
		// not retried.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
