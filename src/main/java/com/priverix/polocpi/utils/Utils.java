package com.priverix.polocpi.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.priverix.polocpi.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens and services.
 */
public class Utils {

	/** The channel used when the caller gives none. */
	private static final String DEFAULT_CHANNEL = "polocpi";

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds an auto-cancelling notification with the app icon.
	 * @param channelId the channel, or "" for the default one
	 */
	public static Notification buildNotification(Context context, String channelId, String title, String text) {
		return builder(context, channelId, title, text).build();
	}

	/**
	 * The builder behind buildNotification, also used by PriverixNotification. From API 26 the
	 * channel is created first (creating an existing one changes nothing).
	 */
	static Notification.Builder builder(Context context, String channelId, String title, String text) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = channelId.equals("") ? DEFAULT_CHANNEL : channelId;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(id,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, id);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(R.drawable.appicon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
	}

	/**
	 * @param error the error of a failed request
	 * @return the no_connection text when there is no connected network, else the error
	 */
	public static String checkInternetConnection(Context context, String error) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			return context.getString(R.string.no_connection);
		return error;
	}

	/**
	 * @return the object as Base64 text, for storing in prefs
	 */
	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * @param text what serialize gave, or null
	 * @return the object, or null for null
	 */
	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		if (text == null)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
			return in.readObject();
		}
	}

	/**
	 * The file for the next camera photo: IMG_n.jpg in Pictures/PoloCPI, n being one more than
	 * the photos already there, so it stays the same until the camera writes it.
	 */
	public static File getOutputMediaFile() {
		File folder = picturesFolder();
		folder.mkdirs();
		File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
		return new File(folder, "IMG_" + (photos.length + 1) + ".jpg");
	}

	/**
	 * @return the file path of the image, or null when it cannot be found
	 */
	public static String getPathAllPlatforms(Uri uri, Context context) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		if ("content".equals(uri.getScheme())) {
			// Our own FileProvider names the file itself as the last segment.
			if ((context.getPackageName() + ".provider").equals(uri.getAuthority()))
				return new File(picturesFolder(), uri.getLastPathSegment()).getAbsolutePath();
			String[] projection = {MediaStore.Images.Media.DATA};
			try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
				if (cursor != null && cursor.moveToFirst())
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		}
		return null;
	}

	/**
	 * @return the file path as a String, or the Uri itself when there is none
	 */
	public static Object getPathAllPlatformsWithObject(Uri uri, Context context) {
		String path = getPathAllPlatforms(uri, context);
		return path != null ? path : uri;
	}

	/**
	 * Rewrites a date from one pattern to another, e.g. "2026-12-01 09:30:00" to "01/12/2026".
	 */
	public static String convertStringDate(String value, String from, String to) throws ParseException {
		Date date = new SimpleDateFormat(from, Locale.getDefault()).parse(value);
		return new SimpleDateFormat(to, Locale.getDefault()).format(date);
	}

	public static String convertDateDate(Date date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * The folder the camera photos go to, matching the FileProvider's "pictures" path.
	 */
	private static File picturesFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PoloCPI");
	}
}
