package com.priverix.polocpi.interfaces;

import com.priverix.polocpi.models.ReportsModel;

import java.util.ArrayList;

/**
 * Receives the answer to the reports list of a job, on the main thread.
 */
public interface ReportsInterface {
	void onResult(ArrayList<ReportsModel> reports);
}
