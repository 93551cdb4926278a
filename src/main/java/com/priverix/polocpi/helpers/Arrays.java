package com.priverix.polocpi.helpers;

import android.net.Uri;

import com.priverix.polocpi.models.JobsModel;
import com.priverix.polocpi.models.ReportsModel;

import java.util.ArrayList;

/**
 * The lists the screens share through Base.
 */
public class Arrays {

	/** The jobs shown on Home, in the order shown. */
	public ArrayList<JobsModel> jobs = new ArrayList<>();
	/** The reports of the job last opened in Reports. */
	public ArrayList<ReportsModel> reports = new ArrayList<>();
	/** The stored push messages, "text%%%date%%%jobId". */
	public ArrayList<String> messages = new ArrayList<>();
	/** The photos of the report being composed. */
	public ArrayList<Uri> images = new ArrayList<>();
	/** The file paths of those photos, index for index. */
	public ArrayList<String> imagePaths = new ArrayList<>();
	/** The photo urls of the report whose details are shown. */
	public ArrayList<String> webImages = new ArrayList<>();
}
