/*
 * Lets the user place one circle on a map and send it to the server as a new point of interest or
 * as an update of an existing one. The intent's "poi" extra picks the mode in onCreate; onMapReady
 * then draws the stored point, and each later map tap moves the single circle through placePoint.
 * The fields point, radius and address are shared state: taps and the address lookup fill them,
 * the save action refuses to open the dialog while point is null, and savePoint reads them once
 * the dialog returns its name, address and type.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.helper.DialogSavePOI;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Constants;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds a point of interest (no "poi" extra) or edits the one passed as "poi". A tap on the map
 * places the point as a circle (an edit keeps its own shape and vertices); the save action asks
 * for name, address and type and stores it.
 */
public class PoiDetailActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Set only in onMapReady, and placePoint dereferences it, so a point can be placed only after
     * the map is ready.
     */
    private GoogleMap gMap;
    private PointOfInterest poi;
    private Circle circle;
    /**
     * The last placed centre; it stays null until the first placement, which is what the save
     * action checks.
     */
    private LatLng point;
    /**
     * Starts at the default and is replaced only by an edited point's own radius; each circle and
     * each save use this value.
     */
    private double radius = Constants.DeviceConfig.EfenceCircleRDefault;
    /**
     * Filled only by the reverse lookup after taps in add mode, so in edit mode it is still empty
     * when handed to the dialog.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_detail);
        // Null means add mode; any other extra must be a PointOfInterest, as the cast requires.
        poi = (PointOfInterest) getIntent().getSerializableExtra("poi");
        setTitle(poi == null ? "Add POI" : "Edit POI");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.setMapType(Util.getMapType(getApplicationContext()));
        gMap.getUiSettings().setZoomControlsEnabled(true);
        // Only a point with both coordinates non-blank is drawn; otherwise the map starts empty
        // and the user must tap. The strings must parse as numbers or parseDouble throws.
        if (poi != null && poi.getLatitude() != null && poi.getLongitude() != null
                && poi.getLatitude().trim().length() > 0 && poi.getLongitude().trim().length() > 0) {
            if (poi.getRadius() != null && poi.getRadius().trim().length() > 0) {
                // Capped at EfenceCircleRMax and set before placePoint below, so the first circle
                // is drawn with it; a stored "250.7" under a larger max gives 250.7 here and "250"
                // when saved.
                radius = Math.min(Double.parseDouble(poi.getRadius()), Constants.DeviceConfig.EfenceCircleRMax);
            }
            LatLng latLng = new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude()));
            placePoint(latLng);
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                placePoint(latLng);
                // In edit mode a tap only moves the circle; no lookup runs.
                if (poi == null) {
                    getAddress(latLng);
                }
            }
        });
    }

    /**
     * Creates the circle on the first call and afterwards only moves its centre, so the radius
     * chosen at creation stays for the whole screen.
     */
    private void placePoint(LatLng latLng) {
        point = latLng;
        if (circle == null) {
            circle = gMap.addCircle(new CircleOptions().center(latLng).radius(radius)
                    .strokeColor(Color.BLUE).fillColor(0x220000FF));
        } else {
            circle.setCenter(latLng);
        }
    }

    /**
     * Runs asynchronously; address changes only when the response passes both the status and the
     * key check, so a failed lookup keeps the previous tap's address.
     */
    private void getAddress(LatLng latLng) {
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.getAddress("Bearer " + Util.getApiKey(this),
                String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject body = response.body();
                if (Util.validateResponseStatus(body, PoiDetailActivity.this)
                        && Util.validateResponseKey(body, "address")) {
                    address = body.get("address").getAsString();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is reused: the alerts entry is hidden and the save entry is shown.
        menu.findItem(R.id.configure_alerts).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (point == null) {
                Toast.makeText(this, "Tap on the map to place the point", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog gets address as it stands when save is tapped; a lookup still running
                // at that moment does not reach it.
                new DialogSavePOI(this, poi, address) {
                    @Override
                    protected void savePOI(String name, String address, String type) {
                        savePoint(name, address, type);
                    }
                }.showDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new point is always sent as shape "circle" with no vertices; an edit keeps the stored id,
     * shape and vertices and sends the new centre and radius alongside them.
     */
    private void savePoint(String name, String address, String type) {
        AppService service = ServiceLoader.createService(AppService.class);
        String auth = "Bearer " + Util.getApiKey(this);
        String lat = String.valueOf(point.latitude), lng = String.valueOf(point.longitude);
        // The radius is truncated to whole units, so 99.9 is sent as "99".
        String r = String.valueOf((int) radius), mobileId = Util.getMobileId(this);
        Call<JsonObject> call = poi == null
                ? service.savePOI(auth, name, "circle", type, lat, lng, r, null, address, mobileId)
                : service.updatePOI(auth, poi.getId(), name, poi.getShape(), type, lat, lng, r, poi.getVerticies(), address, mobileId);
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                showMessage(response.body());
            }

            @Override
            protected void success(Response<JsonObject> response) {
                showMessage(response.body());
                // The screen closes only when the status check passes; otherwise the message stays
                // on screen and the user can save again.
                if (Util.validateResponseStatus(response.body(), PoiDetailActivity.this)) {
                    finish();
                }
            }
        });
    }

    /**
     * Shows nothing when the body has no message key.
     */
    private void showMessage(JsonObject body) {
        if (Util.validateResponseKey(body, "message")) {
            Toast.makeText(this, body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
        }
    }
}
