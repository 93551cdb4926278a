package com.priverix.polocpi.models;

import java.util.ArrayList;

/**
 * The details of one report: the job's instruction, the agent's comment and the photo urls.
 */
public class ReportDetailsModel {

	private String instruction;
	private String reportContent;
	private ArrayList<String> images;
	private String error;

	/**
	 * @return the instruction as HTML
	 */
	public String getInstruction() {
		return instruction;
	}

	public String getReportContent() {
		return reportContent;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
