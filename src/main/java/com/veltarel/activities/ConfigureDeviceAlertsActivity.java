/*
 * Lists the user's devices so one can be picked for alert settings, with a search box that narrows
 * the list by name. onResume loads the device array saved under "devices" and asks the server only
 * when that cache is missing or empty, showing a toast when offline. devicesList holds the full
 * set, searchVehicle filters from it, and each list change installs a fresh
 * ConfigureDeviceAlertAdapter. Tapping a row starts DeviceAlertActivity with the chosen Device as
 * its "device" extra.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.ConfigureDeviceAlertAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigureDeviceAlertsActivity extends BaseActivity implements View.OnClickListener {

    public ConfigureDeviceAlertAdapter deviceListAdapter;
    public ListView listView;
    ArrayList<Device> searchList;
    /**
     * Full, unfiltered device set from the cache or the server; searches always filter from this
     * array, not from what the adapter currently shows.
     */
    Device[] devicesList;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_device_alerts);


        listView =findViewById(R.id.list);
        listView.setTextFilterEnabled(true);



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through the list view maps the position via the current, possibly
                // filtered adapter, so the tapped row yields the right Device; the cast relies on
                // that adapter returning Device items. The object goes along whole because the
                // next screen reads it back with getParcelable.
                final Device device = (Device) listView.getItemAtPosition(position);
                Intent intent = new Intent(ConfigureDeviceAlertsActivity.this,DeviceAlertActivity.class);
                intent.putExtra("device",device);
                startActivity(intent);
                Log.e("device_id",String.valueOf(device.getId()));
            }
        });



    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is reused: search is shown here and the configure-alerts entry is
        // hidden below, since this screen already is that feature.
        menu.findItem(R.id.action_search).setVisible(true);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to SearchView's default handling, since
                // filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the device list as the search text changes
                searchVehicle(newText);

                return true;
            }
        });

        menu.findItem(R.id.configure_alerts).setVisible(false);

        return true;
    }


    /**
     * Runs on each return to the screen, so the cached list is re-read every time; the network is
     * used only when that cache is absent or empty.
     */
    public void onResume() {
        super.onResume();
        devicesList = Util.readObject(Device[].class,this,"devices",null);
        if(devicesList!=null && devicesList.length>0){
            updateList(devicesList);
        }else if(isConnectedToInternet() == true) {
            getDevices();
        }else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    public void getDevices(){
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.getDevices("Bearer " + Util.getApiKey(getApplicationContext()),Util.getMobileId(this),0);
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

                if (!Util.validateResponseStatus(jsonObject, getApplicationContext()))
                    return;

                if (Util.validateResponseKey(jsonObject, "devices")) {
                    JsonArray jsonArray = jsonObject.get("devices").getAsJsonArray();
                    // A good reply replaces devicesList, so later searches filter the new set.
                    devicesList = Util.convert(Util.json(jsonArray), Device[].class);
                    if (devicesList!=null && devicesList.length > 0) {
                        updateList(devicesList);

                    }

                }
            }

        });
    }

    /**
     * Builds a new adapter for the given array on every call instead of updating the old one.
     */
    public void updateList(Device[] deviceList) {
        this.deviceListAdapter = new ConfigureDeviceAlertAdapter(this,deviceList);
        listView.setAdapter(deviceListAdapter);
    }

    /**
     * Empty text restores the full list; otherwise names match by substring, ignoring case, so
     * "tru" matches "Truck 7" and "Old truck" but not "Van". Nothing changes while devicesList is
     * null or empty.
     */
    public void searchVehicle(String text) {

        if(devicesList!=null && devicesList.length>0 && text.length() == 0) {
            deviceListAdapter = new ConfigureDeviceAlertAdapter(this, devicesList);
            listView.setAdapter(deviceListAdapter);
        } else {
            if (devicesList != null && devicesList.length > 0) {
                String query = text.toLowerCase();
                searchList = new ArrayList<>();
                for (int i = 0; i < devicesList.length; i++) {
                    Device d = devicesList[i];
                    if (d.getName().toLowerCase().contains(query))
                        searchList.add(d);
                }

                // The array is sized to the match count, so toArray fills it directly instead of
                // allocating another one.
                Device[] list = new Device[searchList.size()];
                deviceListAdapter = new ConfigureDeviceAlertAdapter(this, searchList.toArray(list));
                listView.setAdapter(deviceListAdapter);
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
