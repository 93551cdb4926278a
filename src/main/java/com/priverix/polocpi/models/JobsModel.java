package com.priverix.polocpi.models;

/**
 * One job of the agent, as the server lists it. A failed request gives a single model whose
 * error is set.
 */
public class JobsModel {

	private int jobId;
	private String matter;
	private String lastDayOfService;
	private String instruction;
	private int jobReportCount;
	private String error;

	public int getJobId() {
		return jobId;
	}

	public String getMatter() {
		return matter;
	}

	public String getLastDayOfService() {
		return lastDayOfService;
	}

	/**
	 * @return the instruction as HTML
	 */
	public String getInstruction() {
		return instruction;
	}

	public int getJobReportCount() {
		return jobReportCount;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
