package com.priverix.polocpi.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A push notification that opens a chosen screen when tapped.
 */
public class PriverixNotification {

	private final Context context;
	private final int icon;
	private final String text;
	private final String title;
	private Class<?> triggeredClass;

	/**
	 * @param icon the small icon
	 */
	public PriverixNotification(Context context, int icon, String text, String title) {
		this.context = context;
		this.icon = icon;
		this.text = text;
		this.title = title;
	}

	/**
	 * @param triggeredClass the activity opened when the notification is tapped
	 */
	public void setTriggeredAction(Class<?> triggeredClass) {
		this.triggeredClass = triggeredClass;
	}

	/**
	 * Posts the notification; a later one with the same id replaces it.
	 */
	public void dispatch(int id) {
		Intent intent = new Intent(context, triggeredClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, Utils.builder(context, "", title, text)
				.setSmallIcon(icon)
				.setContentIntent(contentIntent)
				.build());
	}
}
