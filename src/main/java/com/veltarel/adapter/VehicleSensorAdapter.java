/*
 * Renders one tile per key in the sensors list, labelled with Util.toCamelCase(key) and filled
 * from the device given at construction. getValue resolves a key in two stages: vehicle-level keys
 * first, which need no sensor block, then keys read from the nested Sensors object. Any null or
 * blank result, an unknown key included, is shown as "-".
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.Device;
import com.veltarel.util.Util;

import java.util.ArrayList;

/**
 * Sensor strip of the live tracking screen: one tile per key, showing the vehicle's value for it.
 */
public class VehicleSensorAdapter extends RecyclerView.Adapter<VehicleSensorAdapter.ViewHolder> {

    private Context context;
    private Device device;
    private ArrayList<String> sensors;

    public VehicleSensorAdapter(Context context, Device device, ArrayList<String> sensors) {
        this.context = context;
        this.device = device;
        this.sensors = sensors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.vehicle_sensor_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String key = sensors.get(position);
        holder.txt_sensor_name.setText(Util.toCamelCase(key));
        String value = getValue(key);
        holder.txt_sensor_value.setText(value != null && value.trim().length() > 0 ? value : "-");
    }

    /**
     * Returns null for a null device, for sensor keys when the device has no Sensors block, and
     * for unknown keys. Odometer "1200" with unit "km" gives "1200 km", with no unit just "1200";
     * connection 2 is "Good", 1 "Weak", anything else "No Signal".
     */
    private String getValue(String key) {
        if (device == null) return null;
        Device.Sensors s = device.getSensors();
        switch (key) {
            case "odometer":
                String odometer = device.getOdometer(), unit = device.getUnit_of_distance();
                return odometer == null || unit == null ? odometer : odometer + " " + unit;
            case "ignition":
                return device.getIgnition_status() == 1 ? "On" : "Off";
            case "network":
                return device.getConnection() == 2 ? "Good" : device.getConnection() == 1 ? "Weak" : "No Signal";
        }
        if (s == null) return null;
        switch (key) {
            case "ac":
                // Raw "1" and "0" become On and Off; any other value passes through unchanged.
                return "1".equals(s.getAc()) ? "On" : "0".equals(s.getAc()) ? "Off" : s.getAc();
            case "fuel":
                return s.getFuel();
            case "temp":
                return s.getTemperature();
            case "parking":
                return s.getParking();
            case "door":
                return s.getDoor();
            case "charging":
                return s.getCharging();
            case "battery":
                return s.getBattery();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The list is used as given, so it must not be null.
        return sensors.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_sensor_name, txt_sensor_value;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_sensor_name = itemView.findViewById(R.id.txt_sensor_name);
            txt_sensor_value = itemView.findViewById(R.id.txt_sensor_value);
        }
    }
}
