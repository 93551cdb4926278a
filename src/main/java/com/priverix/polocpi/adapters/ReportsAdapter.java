/*
 * Binds ReportsModel entries to rows showing an id label, a posted date and a posted time. The
 * constructor fetches the Base application object once, and Base supplies the patterns used to
 * convert postedOn. Rows are recycled through a ReportsHolder kept in the view tag, the same way
 * as in the other list adapters.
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
import com.priverix.polocpi.models.ReportsModel;
import com.priverix.polocpi.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter created for the reports in job fragment
 */
public class ReportsAdapter extends BaseAdapter {
    private ArrayList<ReportsModel> reports;
    private Base base;
    private LayoutInflater lf;

    /**
     * Constructor
     * @param context The context
     * @param reports The data to display
     */
    public ReportsAdapter(Context context, ArrayList<ReportsModel> reports) {
        this.reports = reports;
        // The application context is cast to Base, so this adapter needs Base as the application
        // class. The casted object is kept for its date format patterns.
        this.base = (Base)context.getApplicationContext();

        this.lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.reports.size();
    }

    @Override
    public Object getItem(int position) {
        return this.reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ReportsHolder holder;

        if (convertView == null) {
            holder = new ReportsHolder();
            rowView = this.lf.inflate(R.layout.report_item, parent, false);

            holder.reportId = (TextView)rowView.findViewById(R.id.reportId);
            holder.reportDate = (TextView)rowView.findViewById(R.id.reportDate);
            holder.reportTime = (TextView)rowView.findViewById(R.id.reportTime);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ReportsHolder)rowView.getTag();
        }

        // Typefaces are applied on every bind, including rows that were recycled.
        Base.setTypeFace(holder.reportId, true);
        Base.setTypeFace(holder.reportDate, true);
        Base.setTypeFace(holder.reportTime, true);

        // With a jobReportId of 12, the label reads "report ID - 12"; the prefix is a literal, not
        // a string resource.
        holder.reportId.setText(String.format(Locale.getDefault(), "%s%d",
                "report ID - ", this.reports.get(position).getJobReportId()));

        // postedOn is parsed with serverFormat2 and shown with dateFormat. When it is null or
        // fails to parse, date and time stay empty, also on a recycled row.
        holder.reportDate.setText("");
        holder.reportTime.setText("");
        // Date and time are converted in separate try blocks, so an exception while building the
        // date does not stop the time from being set.
        try {
            if (this.reports.get(position).getPostedOn() != null) {
                holder.reportDate.setText(Utils.convertStringDate(
                        this.reports.get(position).getPostedOn(),
                        this.base.formats.serverFormat2, this.base.formats.dateFormat
                ));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This block parses the same postedOn string with serverFormat2, but formats it with
        // timeFormat instead of dateFormat.
        try {
            if (this.reports.get(position).getPostedOn() != null) {
                holder.reportTime.setText(Utils.convertStringDate(
                        this.reports.get(position).getPostedOn(),
                        base.formats.serverFormat2, base.formats.timeFormat
                ));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * The holder
     */
    private class ReportsHolder {
        /**
         * These fields hold the cached views of one report row, set once when the row is inflated.
         */
        TextView reportId, reportTime, reportDate;
    }
}
