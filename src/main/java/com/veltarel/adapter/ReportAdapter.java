/*
 * Builds each report row by reusing the recycled view or inflating the layout id given to the
 * constructor, then writing the item's icon and title into it.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.Report;

/**
 * Report list rows: the report's icon glyph (a string resource) and its title.
 */
public class ReportAdapter extends ArrayAdapter<Report> {

    private int resource;

    public ReportAdapter(Context context, int resource, Report[] objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // setText(int) treats the icon as a string resource id, so each report's icon must name an
        // existing string resource.
        Report report = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_report_icon)).setText(report.icon);
        ((TextView) convertView.findViewById(R.id.txt_report_name)).setText(report.title);
        return convertView;
    }
}
