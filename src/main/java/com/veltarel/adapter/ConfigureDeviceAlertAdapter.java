/*
 * Lists devices with their name, their status text and a car icon whose color follows the device
 * state. The state is matched ignoring case: "moving" gives green, "stopped" yellow, "offline" red
 * and "idle" orange. Each drawable is looked up by name through Util.getDrawableFromName.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.model.Device;
import com.veltarel.util.Util;

public class ConfigureDeviceAlertAdapter extends ArrayAdapter<Device> {
    Context context;

    public ConfigureDeviceAlertAdapter(Context context,Device[] devices) {
         super(context, 0,devices);
         this.context = context;
     }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns the element at this position in the array given to the constructor.
        final Device device = getItem(position);
 
         LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View view = inflater.inflate(R.layout.configure_device_alerts_list_view, parent, false);
 
         TextView txt_device = view.findViewById(R.id.txt_device);
         TextView txt_device_status = view.findViewById(R.id.txt_device_status);
         ImageView image  = view.findViewById(R.id.image);

        txt_device.setText(device.getName());
        txt_device_status.setText(device.getStatus());

        // A null, blank or unmatched state sets no icon, so the image keeps whatever the layout
        // defines. For example, "MOVING" matches this first branch and "parked" matches none.
        if (device.getState() != null   &&  device.getState().trim().length()>0 && device.getState().equalsIgnoreCase("moving")) {
            image.setImageResource(Util.getDrawableFromName(context,"car_1_green"));
        }
        else   if (device.getState() != null    &&  device.getState().trim().length()>0 && device.getState().equalsIgnoreCase("stopped")) {
            image.setImageResource(Util.getDrawableFromName(context,"car_1_yellow"));
        }
        else  if (device.getState() != null  &&  device.getState().trim().length()>0  &&  device.getState().equalsIgnoreCase("offline")) {
            image.setImageResource(Util.getDrawableFromName(context,"car_1_red"));

        }
        else  if (device.getState() != null  &&  device.getState().trim().length()>0  && device.getState().equalsIgnoreCase("idle")) {
            image.setImageResource(Util.getDrawableFromName(context,"car_1_orange"));

        }
        // Return the completed view to render on screen
        return view;
    }
}
