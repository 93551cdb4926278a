package com.priverix.polocpi.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverix.polocpi.Base;
import com.priverix.polocpi.R;

import java.util.ArrayList;

/**
 * The adapter for the notifications
 */

public class NotificationAdapter extends BaseAdapter {

	private ArrayList<String> messages;
	private LayoutInflater lf;

	/**
	 * The constructor
	 * @param context The context
	 * @param messages The messages to display
	 */
	public NotificationAdapter(Context context, ArrayList<String> messages) {
		this.messages = messages;
		this.lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after deleteMessage removes an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView;
		GcmHolder holder;

		if (convertView == null) {
			holder = new GcmHolder();
			rowView = this.lf.inflate(R.layout.notification_item, parent, false);

			holder.message = (TextView)rowView.findViewById(R.id.gcmMessage);
			holder.date = (TextView)rowView.findViewById(R.id.gcmDate);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (GcmHolder)rowView.getTag();
		}

		// Entries use the "text%%%date%%%jobId" layout that FirebaseService saves. Every entry
		// needs at least one "%%%", or index 1 is out of range. Text that itself contains "%%%"
		// moves the fields.
		String[] splitMessage = this.messages.get(position).split("%%%");

		Base.setTypeFace(holder.message, true);
		Base.setTypeFace(holder.date, true);

		holder.message.setText(splitMessage[0]);
		holder.date.setText(splitMessage[1]);

		return rowView;
	}

	/**
	 * Shows an alert dialog, could be used to show any information, its a custom method
	 * @param context The context
	 * @param title The title
	 * @param message The message
	 * @param position The position of the message deleted on confirmation
	 */
	public void showInfoAlertDialog(Context context, String title, String message, final int position) {
		// The position is captured when the dialog is shown and is used only if the user presses
		// Ok.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteMessage(position);
			}
		});

		builder.show();
	}

	/**
	 * This removes the entry only from the list given to the adapter. Nothing here writes the
	 * change back to prefs.
	 */
	private void deleteMessage(int position) {
		this.messages.remove(position);

		this.notifyDataSetChanged();
	}

	/**
	 * The holder
	 */
	private class GcmHolder {
		TextView message, date;
	}
}
