/*
 * Shows the alert settings of one device chosen on the previous screen. onCreate reads the Device
 * from the "device" intent extra and sets the toolbar title to its name plus " Alerts". It then
 * fetches that device's alerts. A valid reply with an "alerts" array is converted and passed to
 * DeviceAlertsAdapter, together with the alerts_type titles and the device id. The toolbar's up
 * arrow acts like back.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.DeviceAlertsAdapter;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Alerts;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceAlertActivity extends AppCompatActivity {

    private ListView listView;
    Device device;
    Alerts[] alertList;

    public DeviceAlertsAdapter deviceAlertsAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alert);

        Intent intent = getIntent();
        // The activity must be started with a "device" Parcelable extra, as
        // ConfigureDeviceAlertsActivity does; the title and request below both depend on it.
        device = intent.getExtras().getParcelable("device");

        listView = findViewById(R.id.list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(device.getName() + " Alerts");
        // Alerts are fetched on every creation; this screen keeps no cached copy.
        getDeviceAlerts();

    }

    public void getDeviceAlerts(){
        AppService appService = ServiceLoader.createService(AppService.class);
        // The request is scoped to this device's id, alongside the bearer API key and the phone's
        // id from Util.getMobileId.
        Call<JsonObject> call = appService.getDeviceAlerts("Bearer " + Util.getApiKey(getApplicationContext()),device.getId(),Util.getMobileId(this));
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(),true,false) {
            @Override
            protected void failure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

                // A false status result ends here and leaves the list empty.
                if (!Util.validateResponseStatus(jsonObject, getApplicationContext()))
                    return;
                if (Util.validateResponseKey(jsonObject, "alerts")) {
                    JsonArray jsonArray = jsonObject.get("alerts").getAsJsonArray();
                    updateList(jsonArray);
                }

            }

        });
    }

    public void updateList(JsonArray jsonArray){
        // The adapter receives the alerts_type titles and the converted alerts together, plus the
        // device id.
        String[] alertTypeTitle = getApplicationContext().getResources().getStringArray(R.array.alerts_type);
        alertList = Util.convert(Util.json(jsonArray), Alerts[].class);

        deviceAlertsAdapter = new DeviceAlertsAdapter(this,alertTypeTitle,alertList,device.getId());
        listView.setAdapter(deviceAlertsAdapter);


    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home; handling it as back returns to the
            // device list.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
