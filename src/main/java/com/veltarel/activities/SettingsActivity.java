/*
 * Settings screen with one persisted switch and a link to alert configuration. The switch starts
 * from the "mute_notifications" integer stored through Util. Each toggle writes 1 or 0 back, calls
 * Util.updateDeviceInfo and shows a confirmation toast, while tapping the alert row opens
 * ConfigureDeviceAlertsActivity. The shared main menu is inflated with its configure_alerts item
 * hidden.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;

public class SettingsActivity extends BaseActivity {

    RelativeLayout settings_view;


    SwitchCompat switch_alert;
    private LinearLayout configure_alert_LinerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settings_view = findViewById(R.id.settings_view);

        switch_alert = findViewById(R.id.switch_alert);


        int status = Util.readInteger(SettingsActivity.this, "mute_notifications", 0);
        // Only a stored 1 shows as on. The stored state is applied before the listener below is
        // attached, so opening the screen neither rewrites the setting nor shows the toast.
        switch_alert.setChecked((status == 1) ? true : false);

        configure_alert_LinerLayout = findViewById(R.id.configure_alert_LinerLayout);

        configure_alert_LinerLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ConfigureDeviceAlertsActivity.class);
                startActivity(intent);
            }
        });

        switch_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.writeInteger(SettingsActivity.this, "mute_notifications", ((isChecked) ? 1 : 0));
                Util.updateDeviceInfo(SettingsActivity.this, false);
                Toast.makeText(SettingsActivity.this, "Successfully Updated", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.configure_alerts).setVisible(false);
        return true;
    }

    /**
     * Builds a long red "No Internet Connection" snackbar anchored on view; the snackbar's text
     * view is looked up by id so its colour can be set to white.
     */
    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.color.material_red_700);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
}
