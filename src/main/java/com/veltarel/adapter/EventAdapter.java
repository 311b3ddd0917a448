/*
 * Renders report rows for an array of events, with the type string given at construction choosing
 * both the row layout and which fields are filled. "overspeed" shows start time, address, top and
 * average speed and duration; "stoppage" shows stop start time, address and stop duration; "trip
 * summary" shows duration, route length, both speeds, and start and end times and addresses. Each
 * getView call inflates a new row and builds a new holder, so convertView is never reused.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.EventInfo;
import com.veltarel.util.Util;

public class EventAdapter extends ArrayAdapter<EventInfo> {
    private EventInfo[] objects;
    private int resource;
    private Context context;
    /**
     * Reset on every getView call, so it only ever holds the views of the row being built.
     */
    private ViewHolder view;
    private String type;

    class ViewHolder {
        TextView route_length;
        TextView start_date;
        TextView end_date;
        TextView address;
        TextView start_address;
        TextView end_address;
        TextView avg_speed;
        TextView top_speed;
        TextView duration;
    }

    /**
     * type must be non-null because getView calls equals on it; the events array is also kept here
     * and indexed directly by position in getView.
     */
    public EventAdapter(Context context, int resource, EventInfo[] events, String type) {
        super(context, resource, events);

        this.context = context;
        this.resource = resource;
        this.objects = events;
        this.type = type;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        view = new ViewHolder();
        // The overspeed layout is inflated first and serves as the row for "overspeed"; the other
        // two types replace it with their own layout, and any other type returns it with nothing
        // filled in.
        View rowView = LayoutInflater.from(context)
                .inflate(R.layout.overspeed_row_layout, null, false);

        EventInfo info = objects[position];


        if (this.type.equals("overspeed")) {

            view.start_date = rowView.findViewById(R.id.start_date);
            view.address = rowView.findViewById(R.id.address);
            view.top_speed = rowView.findViewById(R.id.txt_top_speed);
            view.avg_speed = rowView.findViewById(R.id.txt_avg_speed);
            view.duration = rowView.findViewById(R.id.txt_duration);

            // The two patterns turn a day, short month name, year and 24-hour time with seconds
            // into a day, month and 12-hour time with AM or PM, dropping the year and seconds.
            view.start_date.setText(Util.formatDate(info.getStart(), "dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));
            view.address.setText(info.getAddress());
            view.top_speed.setText(info.getTop_speed());
            view.avg_speed.setText(info.getAvg_speed());
            view.duration.setText(info.getDuration());
        }else if(this.type.equals("stoppage")){

            rowView = LayoutInflater.from(context)
                    .inflate(R.layout.stoppage_row_layout, null, false);

            view.start_date = rowView.findViewById(R.id.start_date);
            view.address = rowView.findViewById(R.id.address);
            view.duration = rowView.findViewById(R.id.txt_duration);

            // Stoppage rows read the stop-specific start and duration fields rather than the
            // general ones used by the other types.
            view.start_date.setText(Util.formatDate(info.getStop_start(), "dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));
            view.address.setText(info.getAddress());
            view.duration.setText(info.getStop_duration());



        }else if(this.type.equals("trip summary")){

            rowView = LayoutInflater.from(context)
                    .inflate(R.layout.trip_row_layout, null, false);

            view.duration = rowView.findViewById(R.id.txt_duration);
            view.route_length = rowView.findViewById(R.id.txt_route_length);
            view.top_speed = rowView.findViewById(R.id.txt_top_speed);
            view.avg_speed = rowView.findViewById(R.id.txt_avg_speed);
            view.start_date = rowView.findViewById(R.id.start_date);
            view.start_address = rowView.findViewById(R.id.start_address);
            view.end_address = rowView.findViewById(R.id.end_address);
            view.end_date = rowView.findViewById(R.id.end_date);


            view.duration.setText(info.getDuration());
            view.route_length.setText(info.getRoute_length());
            view.top_speed.setText(info.getTop_speed());
            view.avg_speed.setText(info.getAvg_speed());
            view.start_date.setText(Util.formatDate(info.getStart(), "dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));
            view.start_address.setText(info.getStart_address());
            view.end_address.setText(info.getEnd_address());
            view.end_date.setText(Util.formatDate(info.getEnd(), "dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));
        }


        return rowView;
    }
}
