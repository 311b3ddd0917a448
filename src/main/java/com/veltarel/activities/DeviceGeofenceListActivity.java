/*
 * Lists a device's points of interest and lets the user switch entry and exit geofence alerts for
 * each one. The list is fetched again on every onResume, converted to PointOfInterest objects,
 * ordered so points with an active alert come first, and shown through a DeviceGeofenceAdapter.
 * The adapter's row callbacks call the static saveGeofence and removeGeofencePoi, which post the
 * in and out flags for a device and point pair and toast the server's message. These helpers take
 * only a Context, so they can be called from other places too.
 */
package com.veltarel.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.DeviceGeofenceAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceGeofenceListActivity extends BaseActivity {

    /**
     * Latest fetched points, replaced on each successful fetch and sorted before display.
     */
    PointOfInterest[] pois;
    public RecyclerView recyclerView;
    public DeviceGeofenceAdapter deviceGeofenceAdapter;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_geofence_list);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Requires a Device parcel under "device" in the intent extras; its id scopes the point
        // query and the save calls.
        device = getIntent().getExtras().getParcelable("device");
        setTitle(device.getName() + " Geofence");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, not only at creation, so changes made on other screens appear
        // when the user returns.
        getPOI();
    }

    public void getPOI() {
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.getgeofencePOI("Bearer " + Util.getApiKey(DeviceGeofenceListActivity.this), device.getId());
        call.enqueue(new DataCallback<JsonObject>(DeviceGeofenceListActivity.this, true, false) {
            @Override
            protected void failure(Throwable t) {
                String data = t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject data = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                final JsonObject data = response.body();
                if (Util.validateResponseStatus(data, DeviceGeofenceListActivity.this)) {
                    if (Util.validateResponseKey(data, "point_of_interests")) {
                        JsonArray poiArray = data.get("point_of_interests").getAsJsonArray();
                        // Gson round trip: the JSON array is serialized and read back as a typed
                        // PointOfInterest array.
                        pois = Util.convert(Util.json(poiArray), PointOfInterest[].class);
                        pois = sortingData(pois);
                        // An empty result empties the list.
                        if (pois != null) {
                            // A new adapter is built for each fetch; its overrides connect row
                            // toggles to the server calls and pass the device id the adapter was
                            // given.
                            deviceGeofenceAdapter = new DeviceGeofenceAdapter(DeviceGeofenceListActivity.this, device.getId(), Arrays.asList(pois)) {
                                @Override
                                protected void onCheckBoxRowClicked(int in, int out, int deviceId, int poiId) {
                                    DeviceGeofenceListActivity.saveGeofence(DeviceGeofenceListActivity.this, in, out, deviceId, poiId);
                                }

                                @Override
                                protected void removeGeofence(int in, int out, int deviceId, int poiId, int remove) {
                                    DeviceGeofenceListActivity.removeGeofencePoi(DeviceGeofenceListActivity.this, in, out, deviceId, poiId, remove);
                                }
                            };
                            recyclerView.setAdapter(deviceGeofenceAdapter);
                            deviceGeofenceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    // Points with an active geofence come first, the others after them
    private PointOfInterest[] sortingData(PointOfInterest[] pois) {
        int i;
        List<PointOfInterest> dataList = new ArrayList<>();
        for (i = 0; i < pois.length; i++) {
            PointOfInterest.Geofence geofence = pois[i].getGeofence();
            // First pass keeps points where entry or exit alerts are on; input order is kept
            // within each group.
            if (geofence != null && (geofence.getIn() == 1 || geofence.getOut() == 1)) {
                dataList.add(pois[i]);
            }
        }
        for (i = 0; i < pois.length; i++) {
            PointOfInterest.Geofence geofence = pois[i].getGeofence();
            // Second pass adds points with no geofence or both flags at 0. Example: [A off, B
            // in=1, C no geofence] becomes [B, A, C]. A flag with another value, such as in=2 and
            // out=0, matches neither pass and the point is left out.
            if (geofence == null || (geofence.getIn() == 0 && geofence.getOut() == 0)) {
                dataList.add(pois[i]);
            }
        }
        // The result has the same length as the input only when every point fits one of the two
        // passes.
        return dataList.toArray(new PointOfInterest[dataList.size()]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.configure_alerts);
        item.setVisible(false);
        return true;
    }

    /**
     * Sends the device id, point id and both flags; the result is only shown to the user, and the
     * list is not refreshed here.
     */
    public static void saveGeofence(final Context context, final int in, final int out, final int device_id, final int poi_id) {
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.saveGeofence("Bearer " + Util.getApiKey(context), device_id, poi_id, in, out);
        call.enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void failure(Throwable t) {
                String data = t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                final JsonObject data = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                final JsonObject data = response.body();
                // Logs any returned message, under the "already" tag, before the status check, so
                // rejected requests are logged too.
                if (Util.validateResponseKey(data, "message"))
                    Log.e("already", data.get("message").getAsString());
                // Shows the message only when the status check passes, so the user sees only
                // confirmations here.
                if (Util.validateResponseStatus(data, context)) {
                    if (Util.validateResponseKey(data, "message")) {
                        Toast.makeText(context, data.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Also sends the remove field along with the flags and ids.
     */
    public static void removeGeofencePoi(final Context context, final int in, final int out, final int device_id, final int poi_id, final int remove) {
        AppService appService = ServiceLoader.createService(AppService.class);
        // Uses the same device, point and flag order as saveGeofence, with remove appended last.
        Call<JsonObject> call = appService.removeGeofence("Bearer " + Util.getApiKey(context), device_id, poi_id, in, out, remove);
        call.enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void failure(Throwable t) {
                String data = t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                final JsonObject data = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                final JsonObject data = response.body();
                if (Util.validateResponseKey(data, "message"))
                    Log.e("already", data.get("message").getAsString());
                if (Util.validateResponseStatus(data, context)) {
                    if (Util.validateResponseKey(data, "message")) {
                        Toast.makeText(context, data.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
