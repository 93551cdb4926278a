package com.priverix.polocpi.models;

/**
 * One report of a job. A failed request gives a single model whose error is set.
 */
public class ReportsModel {

	private int jobReportId;
	private String postedOn;
	private String error;

	public int getJobReportId() {
		return jobReportId;
	}

	/**
	 * @return the posting time in Formats.serverFormat2
	 */
	public String getPostedOn() {
		return postedOn;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
