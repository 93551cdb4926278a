package com.priverix.polocpi.interfaces;

import com.priverix.polocpi.models.ReportDetailsModel;

/**
 * Receives the answer to the details of a report, on the main thread.
 */
public interface ReportDetailsInterface {
	void onResult(ReportDetailsModel reportDetails);
}
