/*
 * Shows devices by name in a spinner: getView builds the closed spinner's view from
 * spinner_textview, and getDropDownView builds each open-list entry from ms__list_item, with both
 * writing the device name into the same text id.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.model.Device;

public class DeviceSpinnerAdapter extends ArrayAdapter<Device> {

    Context context;

    public DeviceSpinnerAdapter(Context context, Device[] devices) {
        // Resource 0 is passed because both views are inflated here rather than by ArrayAdapter's
        // default inflation.
        super(context, 0, devices);
        this.context = context;

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Device device = getItem(position);
        // Always inflate a fresh view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ignoring convertView means no recycled view can keep another device's name.
        convertView = inflater.inflate(R.layout.spinner_textview, parent, false);
        TextView txt_title = convertView.findViewById(R.id.tv_tinted_spinner);

        txt_title.setText(device.getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Device device = getItem(position);
        // Always inflate a fresh view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.ms__list_item, parent, false);
        // Both layouts must contain a view with id tv_tinted_spinner, otherwise findViewById
        // returns null and setting the text fails.
        TextView txt_title = convertView.findViewById(R.id.tv_tinted_spinner);

        txt_title.setText(device.getName());
        return convertView;
    }

}
