package com.priverix.polocpi.interfaces;

import com.priverix.polocpi.models.JobsModel;

import java.util.ArrayList;

/**
 * Receives the answer to the jobs list, on the main thread.
 */
public interface JobsInterface {
	void onResult(ArrayList<JobsModel> jobs);
}
