/*
 * Builds one list row per JobsModel, showing the matter, the last day of service and a job id
 * label. getView stores a JobsHolder in each newly inflated row's tag. When a row is recycled, it
 * reads the holder back, so findViewById runs only once per inflated row.
 */
package com.priverix.polocpi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverix.polocpi.Base;
import com.priverix.polocpi.R;
import com.priverix.polocpi.models.JobsModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the Jobs fragment
 */
public class JobsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JobsModel> jobs;
	private LayoutInflater lf;

	/**
	 * Constructor
	 * @param context The context
	 * @param jobs The jobs
	 */
	public JobsAdapter(Context context, ArrayList<JobsModel> jobs) {
		this.context = context;
		this.jobs = jobs;

		this.lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow list order rather than the job.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		JobsHolder holder;

		// A null convertView means no recycled row is available, so a row is inflated and its
		// views are cached in a new holder.
		if (convertView == null) {
			holder = new JobsHolder();
			rowView = this.lf.inflate(R.layout.jobs_item, parent, false);

			holder.lastDayOfService = (TextView)rowView.findViewById(R.id.lastDayOfService);
			holder.matter = (TextView)rowView.findViewById(R.id.matter);
			holder.jobId = (TextView)rowView.findViewById(R.id.jobId);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (JobsHolder)rowView.getTag();
		}

		if (this.jobs != null) {
			// A null lastDayOfService and an empty one both show not_set. Any other value is shown
			// unchanged, and every branch overwrites text left on a recycled row.
			if (this.jobs.get(position).getLastDayOfService() != null) {
				if (this.jobs.get(position).getLastDayOfService().equalsIgnoreCase(""))
					holder.lastDayOfService.setText(context.getResources().getString(R.string.not_set));
				else
					holder.lastDayOfService.setText(this.jobs.get(position).getLastDayOfService());
			} else {
				holder.lastDayOfService.setText(context.getResources().getString(R.string.not_set));
			}

			// Typefaces are set on every bind, recycled rows included.
			Base.setTypeFace(holder.matter, true);
			Base.setTypeFace(holder.lastDayOfService, true);
			Base.setTypeFace(holder.jobId, true);

			holder.matter.setText(this.jobs.get(position).getMatter());
			// The job_id string is followed directly by the number, with no separator.
			holder.jobId.setText(String.format(Locale.getDefault(), "%s%d",
					context.getResources().getString(R.string.job_id), this.jobs.get(position).getJobId()));
		}


		return rowView;
	}

	/**
	 * The holder
	 */
	private class JobsHolder {
		/**
		 * These fields hold the cached views of one row, filled once when that row is inflated.
		 */
		TextView lastDayOfService, matter, jobId;
	}
}
