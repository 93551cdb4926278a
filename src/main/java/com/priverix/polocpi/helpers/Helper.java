package com.priverix.polocpi.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.text.Html;

import java.util.List;

/**
 * Small static helpers.
 */
public class Helper {

	/**
	 * @param html text with HTML tags and entities
	 * @return the plain text, trimmed
	 */
	public static String stripHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
	}

	/**
	 * @return true while this app's process is in the foreground, that is one of its screens is
	 * showing
	 */
	public static boolean appIsRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// The list is null when no process is reported.
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName()))
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}
}
