/*
 * Shows each AlertType as a row with its name, passed through Util.toCamelCase, and a checkbox.
 * Every checkbox change is written back into that AlertType's selected flag, so the caller reads
 * the user's choices from the same list it passed in.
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
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.model.AlertType;
import com.veltarel.util.Util;

import java.util.List;

public class AlertAdapter extends ArrayAdapter<AlertType> {

    /**
     * The superclass draws its rows from this same list.
     */
    public List<AlertType> alertTypes;
    /**
     * These fields hold only the most recently built row's views, because each getView call
     * overwrites them.
     */
    private TextView txt_alert_type;
    private CheckBox check_alert;

    public AlertAdapter(Context context,   List<AlertType> alertTypes) {
        super(context, 0, alertTypes);

        this.alertTypes = alertTypes;
      }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlertType alertType = alertTypes.get(position);
 
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_type_list_view, parent, false);
        txt_alert_type = view.findViewById(R.id.txt_alert_type);
        txt_alert_type.setText(Util.toCamelCase(alertType.getName()));
        check_alert = view.findViewById(R.id.check_alert);

        // The checked state is set before the listener is attached, so loading the saved flag does
        // not call setSelected.
        check_alert.setChecked(alertType.isSelected());
        check_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alertType.setSelected(isChecked);
            }
        });



        // Return the completed view to render on screen
        return view;
    }
}
