/*
 * Lists a device's alert types, each with an icon, a readable label, a checkbox and a value text,
 * filled from the current Alerts settings. Checking overspeed or idle opens a DialogAlert to enter
 * a limit. Any other change is sent at once through Utility.updateDeviceAlert with the device id,
 * the type, the shown value and 1 or 0.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.common.Utility.Utility;
import com.veltarel.helper.DialogAlert;
import com.veltarel.model.Alerts;
import com.veltarel.util.Util;

public class DeviceAlertsAdapter extends ArrayAdapter<String> {
    CheckBox chck_alert_type;

    Context context;

    TextView txt_alert_type;
    /**
     * These are the current settings for the device; each row takes the first entry whose type
     * matches its name, ignoring case.
     */
    Alerts[] alerts;
    boolean not_cancel_idle_overspeed = true;
    int device_id;
    /**
     * alert_tyoes supplies the rows in order, and alerts only fills in their state. A type that is
     * absent from alerts keeps the layout's checkbox and value state.
     */
    public DeviceAlertsAdapter(Context context, String[] alert_tyoes, Alerts[] alerts, int device_id) {
        super(context, 0, alert_tyoes);
        this.alerts = alerts;
        this.context = context;
        this.device_id = device_id;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        final String alert_type = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.device_alert_list_view, parent, false);

        this.txt_alert_type = view.findViewById(R.id.txt_alert_type);
        TextView txt_value = view.findViewById(R.id.txt_value);

        this.chck_alert_type = view.findViewById(R.id.chck_alert_type);

        // Underscores become spaces before capitalizing, so "low_battery" is labelled by
        // Util.capitalizeAllWords("low battery"). "sos" is relabelled "SOS" further down.
        final String modify_alertType = alert_type.replace("_", " ");
        final ImageView alertIcon = view.findViewById(R.id.alert_image);
        txt_alert_type.setText(Util.capitalizeAllWords(modify_alertType));

        // A type with no branch in this chain gets no icon background.
        if (alert_type.equals("vibration")) {
             alertIcon.setBackgroundResource(R.drawable.ic_vibration);
        }
         else if (alert_type.equals("towing")) {
            alertIcon.setBackgroundResource(R.drawable.ic_tow);
        }
        else if (alert_type.equals("battery_disconnection")) {
             alertIcon.setBackgroundResource(R.drawable.ic_battery_discharge);
        }
        else if (alert_type.equals("ignition")) {
               alertIcon.setBackgroundResource(R.drawable.ic_ignition);
        }
        else if (alert_type.equals("low_battery")) {
             alertIcon.setBackgroundResource(R.drawable.ic_low_battery);
        }
        else if (alert_type.equals("idle")) {
            alertIcon.setBackgroundResource(R.drawable.ic_idle);
        }
        else if (alert_type.equals("overspeed")) {
            alertIcon.setBackgroundResource(R.drawable.overspeed);
        }
        else if (alert_type.equals("sos")) {
            txt_alert_type.setText(modify_alertType.toUpperCase());
            alertIcon.setBackgroundResource(R.drawable.ic_sos);
        }

        // Populate the data into the template view using the data object
        for (Alerts alert : alerts) {
            if (alert.getType().toLowerCase().equalsIgnoreCase(alert_type)) {
                // Boolean.parseBoolean gives true only for "true" in any case, so any other text,
                // such as "1", leaves the box unchecked.
                chck_alert_type.setChecked(Boolean.parseBoolean(alert.getIs_active()));

                // Overspeed and idle values get a unit: "80" shows "80 km/h" and "5" shows "5
                // Min". An empty value for these types, or the value of any other type, is shown
                // as stored.
                if ((alert_type.equalsIgnoreCase("overspeed")) && alert.getValue() != null && alert.getValue().trim().length() > 0) {
                    txt_value.setText(alert.getValue() + " km/h");

                } else if ((alert_type.equalsIgnoreCase("idle")) &&  alert.getValue() != null && alert.getValue().trim().length()>0 ){
                    txt_value.setText(alert.getValue() + " Min");

                }
                else{
                    txt_value.setText(alert.getValue());
                }
                // The loop stops at the first matching entry, so any later entries of the same
                // type are ignored.
                break;
            }
        }
        // The listener is attached after the saved state is applied, so setting the box above
        // sends no update.
        chck_alert_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(alert_type.equalsIgnoreCase("overspeed")  && isChecked ){
                    not_cancel_idle_overspeed = false;
                    // The dialog receives the checkbox and the value view so it can fill in the
                    // limit with its unit; this method sends no update in that case.
                    new DialogAlert(context,buttonView,device_id,alert_type,txt_value,Util.capitalizeAllWords(modify_alertType),"km/h").showDialog();
                }
                else if(alert_type.equalsIgnoreCase("idle")  && isChecked){
                    not_cancel_idle_overspeed = false;
                    new DialogAlert(context,buttonView,device_id,alert_type,txt_value,Util.capitalizeAllWords(modify_alertType),"Min").showDialog();
               }
                else {
                    // Unchecking overspeed or idle keeps their shown value, for example "80 km/h",
                    // and sends it with 0; every other type sends an empty value.
                    if ((!alert_type.equalsIgnoreCase("overspeed")  && (!alert_type.equalsIgnoreCase("idle")  ))) {
                        txt_value.setText("");
                    }
                    Utility.updateDeviceAlert(getContext(), "Bearer " + Util.getApiKey(getContext()), device_id, alert_type, txt_value.getText().toString(), isChecked ? 1 : 0);
                }
            }

        });

        // Return the completed view to render on screen
        return view;
    }
}
