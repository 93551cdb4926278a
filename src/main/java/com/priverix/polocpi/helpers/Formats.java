package com.priverix.polocpi.helpers;

/**
 * Date patterns used with SimpleDateFormat.
 */
public class Formats {

	/** How the server writes a report's posting time. */
	public String serverFormat2 = "yyyy-MM-dd HH:mm:ss";
	public String dateFormat = "dd/MM/yyyy";
	public String timeFormat = "HH:mm";
}
