/*
 * Shows the server's points of interest in a list and opens a detail screen, either for a tapped
 * entry or for a new one. Each time the screen resumes, getPOI sends an asynchronous request with
 * the stored API key. Its success callback validates the reply, maps the "point_of_interests"
 * array to PointOfInterest objects and attaches a fresh adapter. A tapped row's object goes to
 * PoiDetailActivity under the "poi" extra, while the floating button opens that screen with no
 * extra.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.PoiAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class PoiListActivity extends BaseActivity {
    /**
     * Replaced by a new instance on every successful load instead of being updated in place.
     */
    public PoiAdapter poiListAdapter;
    FloatingActionButton fab;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_list);
        listView = findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is attached at the moment, so it reflects
                // the most recent successful load.
                PointOfInterest poiObjSelected = (PointOfInterest) listView.getItemAtPosition(position);
                Intent intent = new Intent(PoiListActivity.this, PoiDetailActivity.class);
                // For this putExtra overload to compile, PointOfInterest must be Parcelable or
                // Serializable.
                intent.putExtra("poi", poiObjSelected);
                startActivity(intent);
            }
        });

        fab = findViewById(R.id.floating_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike a row tap, no "poi" extra is added here.
                Intent intent = new Intent(getApplicationContext(), PoiDetailActivity.class);
                startActivity(intent);

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The shared main menu is reused, but its alert-configuration item is hidden on this
        // screen.
        menu.findItem(R.id.configure_alerts).setVisible(false);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches the list whenever the user comes back
        // from PoiDetailActivity, so changes saved there can show up.
        getPOI();
    }

    public void getPOI() {
        AppService appService = ServiceLoader.createService(AppService.class);
        // The stored API key is sent with a "Bearer " prefix.
        String apiToken = "Bearer " +  Util.getApiKey(this);
        Call<JsonObject> call = appService.getPOI(apiToken);

        // enqueue returns at once, and the outcome arrives later in the overridden success or
        // failure method.
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject errorResponse = response.body();
            }

            @Override
            protected void failure(Throwable t) {
                String message = t.getMessage();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responsePOI = response.body();
                // Status is checked before the key is checked, and both before the field is read,
                // so get is never called on a missing "point_of_interests" entry.
                if (Util.validateResponseStatus(responsePOI, PoiListActivity.this)) {
                    if (Util.validateResponseKey(responsePOI, "point_of_interests")) {
                        JsonArray poiArray = responsePOI.get("point_of_interests").getAsJsonArray();
                        // The Util helpers map the JSON array to a PointOfInterest array, and a
                        // null result is handled below.
                        PointOfInterest[] poiList = Util.convert(Util.json(poiArray), PointOfInterest[].class);
                        // A null result leaves the current adapter in place, so rows from the last
                        // successful load stay on screen; an empty one empties the list.
                        if (poiList != null) {
                            poiListAdapter = new PoiAdapter(PoiListActivity.this, R.layout.service_list_view, poiList);
                            listView.setAdapter(poiListAdapter);
                            poiListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

    }

}
