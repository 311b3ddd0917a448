/*
 * Shows the account's devices as live markers on a Google map and lets the user step through them
 * one at a time. onResume and the refresh menu item call initializeVehicle, which fetches the
 * device list and hands it to animateMarker. animateMarker creates or moves one marker per device
 * with coordinates, keeping mapMarker (device id to marker), markerDeviceMap (marker id to latest
 * device) and idList (cycling order) in step. The arrows and the target item call showOneMarker,
 * which sets mLastMarker and focusDevice and clears animateMarker for the length of a camera
 * flight. While mLastMarker is set, refreshes follow that marker instead of re-fitting the camera
 * to all of them.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LiveTrackingActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener{
    RelativeLayout activity_live_tracking;
    CameraUpdate cu;
    TextView txt_address;
    ImageView image_traffic,device_left,device_right;
    private Device focusDevice;
    private GoogleMap gMap;
    /**
     * Gets each marker's position once, when the marker is first created, so recenter fits the
     * camera to where devices first appeared, not to where they have moved since. Nothing clears
     * it, so it only grows across refreshes for the life of the activity.
     */
    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Keyed by the map's string marker id, not the device id; it holds the Device from the latest
     * refresh and is what the marker listeners and the info window read.
     */
    Map<String, Device> markerDeviceMap = new HashMap<>();
    /**
     * Each positioned device's id, added on the first refresh that places it, in that order for
     * left/right cycling.
     */
    List<Integer> idList = new ArrayList<>();
    /**
     * Keyed by device id, so a device that comes back in a later refresh reuses its marker instead
     * of getting a new one.
     */
    Map<Integer, Marker> mapMarker = new HashMap<>();
    /**
     * True when refresh results may be applied; showOneMarker sets it false until its 1000 ms
     * camera flight finishes or is cancelled, so a refresh cannot move markers or the camera
     * mid-flight.
     */
    boolean animateMarker = true;
    /**
     * The marker in focus; null means overview mode, in which every refresh re-fits the camera to
     * all markers.
     */
    private Marker mLastMarker = null;
    /**
     * Index into idList of the focused device; showOneMarker steps it before using it.
     */
    private int mMarkerIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tracking);
        image_traffic = findViewById(R.id.image_traffic);
        txt_address = findViewById(R.id.txt_address);
        image_traffic.setOnClickListener(this);
        device_left = findViewById(R.id.device_left);
        device_left.setOnClickListener(this);
        device_right = findViewById(R.id.device_right);
        device_right.setOnClickListener(this);
        activity_live_tracking = findViewById(R.id.activity_live_tracking);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.normal_map:
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                Util.setMapType(getApplicationContext(), GoogleMap.MAP_TYPE_NORMAL);
                item.setChecked(true);
                return true;
            case R.id.normal_satellite:
                // The satellite entry draws the hybrid map but stores MAP_TYPE_SATELLITE, which
                // onMapReady turns back into hybrid and onCreateOptionsMenu into the satellite
                // check mark.
                gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                Util.setMapType(getApplicationContext(), GoogleMap.MAP_TYPE_SATELLITE);
                item.setChecked(true);
                return true;
            case R.id.normal_terrain:
                gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                Util.setMapType(getApplicationContext(), GoogleMap.MAP_TYPE_TERRAIN);
                item.setChecked(true);
                return true;
            case R.id.action_target:
                // The target item toggles modes: with a marker in focus it fits the camera to all
                // markers, hides the address and closes the info window; otherwise it focuses one
                // device.
                if (mLastMarker != null) {
                    recenter();
                    txt_address.setVisibility(View.GONE);
                    mLastMarker.hideInfoWindow();
                    mLastMarker=null;
                }
                else {
                    txt_address.setVisibility(View.VISIBLE);
                    // Because showOneMarker steps before it looks up, resetting to 0 lands on
                    // idList index 1 when there are two or more devices, and on index 0 when there
                    // is just one.
                    mMarkerIndex=0;
                    showOneMarker(true);
                }

                return true;
            case R.id.action_refresh:
                initializeVehicle();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onMapReady(GoogleMap mMap) {
        gMap = mMap;
        if (Util.getMapType(getApplicationContext())== GoogleMap.MAP_TYPE_SATELLITE) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else
            gMap.setMapType(Util.getMapType(getApplicationContext()));

        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                txt_address.setVisibility(View.GONE);
            }
        });
        /*
        * Click in a marker, then focus
        * */
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false keeps the default marker behaviour, so the map also centres on
                // the marker and opens its info window, which then reads the focusDevice set here.
                focusDevice = markerDeviceMap.get(marker.getId());
                txt_address.setVisibility(View.VISIBLE);
                return false;
            }
        });
        /*
         * Click information window
         * */
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Opens the single-device screen with the device the tapped marker held at the
                // last refresh.
                Device device = markerDeviceMap.get(marker.getId());
                Intent intent = new Intent(LiveTrackingActivity.this, LiveSingleTrackingActivity.class);
                intent.putExtra("device", device);
                Log.e("device_id",String.valueOf(device.getId()));
                startActivity(intent);
            }
        });
        // getInfoWindow returns a full custom view, so getInfoContents is never consulted.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindow = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                TextView txt_device = infoWindow.findViewById(R.id.txt_device);
                txt_device.setVisibility(View.VISIBLE);
                TextView txt_status = infoWindow.findViewById(R.id.txt_device_status);
                TextView txt_time = infoWindow.findViewById(R.id.txt_device_time);
                TextView txt_target = infoWindow.findViewById(R.id.txt_device_target);
                txt_target.setVisibility(View.VISIBLE);
                TextView txt_ignition = infoWindow.findViewById(R.id.txt_device_ignition);
                // focusDevice wins over the marker's own device, so the window shows whatever was
                // last focused by a tap, an arrow or a refresh; the marker-id lookup is used only
                // when nothing is focused. Filling it also shows and updates the address bar below
                // the map.
                Device device = focusDevice;
                if (device == null) {
                    device = markerDeviceMap.get(marker.getId());
                }
                if (device != null) {
                    txt_device.setText(device.getName());
                    txt_status.setText(device.getStatus());
                    txt_time.setText(device.getDt_tracker());
                    txt_target.setText(device.getInfo());
                    txt_address.setVisibility(View.VISIBLE);
                    txt_address.setText(device.getAddress());

                    // Only an ignition status of exactly 1 reads "On"; every other value reads
                    // "Off".
                    if (device.getIgnition_status() == 1)
                        txt_ignition.setText("On");
                    else
                        txt_ignition.setText("Off");
                }
                return infoWindow;
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_map_switch);
        item.setVisible(true);
        menu.findItem(R.id.configure_alerts).setVisible(false);
        menu.findItem(R.id.action_target).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);
        switch (Util.getMapType(getApplicationContext())) {
            case GoogleMap.MAP_TYPE_NORMAL:
                item = menu.findItem(R.id.normal_map);
                item.setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                item = menu.findItem(R.id.normal_terrain);
                item.setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                item = menu.findItem(R.id.normal_satellite);
                item.setChecked(true);
                break;
            default:

                break;
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
          // Refreshes every time the screen returns to the foreground; on the first resume gMap
          // may still be null, and animateMarker then ignores the result.
          initializeVehicle();
    }
    public void initializeVehicle() {
        // Without a connection it only shows a snackbar; with one it requests the device list
        // using the bearer API key and the mobile id.
        if (isConnectedToInternet()) {
            // The request is not sent, and no progress is shown, while a focus flight is running.
            if (animateMarker) {
                showProgress("Loading...");
                AppService appService = ServiceLoader
                        .createService(AppService.class);
                Util.getApiKey(getApplicationContext());
                Call<JsonObject> call = appService.getDevices("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(this), 1);
                call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        dismissProgress();
                        JsonObject object = response.body();
                        if (Util.validateResponseStatus(object, getApplicationContext())) {
                            if (Util.validateResponseKey(object, "devices")) {
                                // The devices array is turned back into JSON text and parsed as
                                // Device[]; the response is ignored when its status check fails or
                                // it has no "devices" key.
                                JsonArray array = object.get("devices").getAsJsonArray();
                                String json = Util.json(array);
                                Device[] devices = Util.convert(json, Device[].class);
                                // Checked again because a focus flight may have started while the
                                // request was pending.
                                if (animateMarker)
                                    animateMarker(devices);
                            }
                        }
                    }
                    @Override
                    protected void failure(Throwable t) {

                        // Both failure paths only hide the progress indicator; markers stay where
                        // the last successful refresh put them.
                        dismissProgress();
                    }
                    @Override
                    protected void failure(Response<JsonObject> response) {
                        dismissProgress();
                    }
                });
            }
        }
        else {
            showNICSnackbar(activity_live_tracking);
        }
    }
    public void animateMarker(Device[] devices) {
        // Applies one device list to the map; nothing happens for a null or empty list, before the
        // map is ready, or during a focus flight.
        if (devices != null && devices.length > 0 && gMap != null && animateMarker) {

            for (int i = 0; i < devices.length; i++) {
                Device device = devices[i];
                Marker marker = null;
                int id = device.getId();
                // Devices with a missing or blank latitude or longitude are skipped entirely and
                // never enter idList; non-blank values must parse as doubles.
                if (animateMarker && device.getLongitude() != null && device.getLongitude().trim().length() > 0 && device.getLatitude() != null && device.getLatitude().trim().length() > 0) {
                    double lat = Double.parseDouble(device.getLatitude());
                    double lon = Double.parseDouble(device.getLongitude());
                    LatLng position = new LatLng(lat, lon);
                    // Nothing removes ids or markers, so a device missing from a later response
                    // keeps its slot in the cycle and its marker at its last position.
                    if (!idList.contains(id))
                        idList.add(id);
                    marker = mapMarker.get(id);
                    if (marker == null) {
                        // A new marker is placed at its first position and only that position goes
                        // into builder; later moves leave the bounds unchanged.
                        marker = gMap.addMarker(new MarkerOptions().position(position));
                        builder.include(marker.getPosition());
                        mapMarker.put(id, marker);
                    }
                    if (animateMarker) {
                        marker.setRotation((float) device.getAngle());
                        marker.setPosition(position);
                        markerDeviceMap.put(marker.getId(), device);
                        // A non-blank icon file picks that drawable; otherwise Util chooses a
                        // default marker from the device state.
                        if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {

                            String file = device.getIcon_file();
                            // The extension is dropped; "truck.png" becomes the drawable name
                            // "truck". A name without one is kept whole.
                            BitmapDescriptor markerIcon = Util.getMarkerIconFromDrawable(this, Util.iconName(file), 40, 80);
                            marker.setIcon(markerIcon);
                        } else {
                            Util.changeDefaultMarker(this, marker, device.getState(), 40, 80);

                        }
                        // When this device is the focused one, onFocus also re-renders its info
                        // window and pans the camera to it.
                        if (mLastMarker != null && markerDeviceMap.get(mLastMarker.getId()).getId() == id) {
                            onFocus(mLastMarker, device);
                        }
                    }
                }
            }
            // In overview mode every refresh re-fits the camera to the markers, if there are any. A
            // focused marker keeps the camera where it is.
            if (mLastMarker == null && !mapMarker.isEmpty()) {
                recenter();
            }

        }
    }
    /**
     * Refreshes the focused marker's position, rotation and icon, makes the fresh data the
     * focusDevice, and pans to it over 1000 ms without changing the zoom.
     */
    private void onFocus(Marker marker, Device device) {
        focusDevice = device;
        double lat = Double.parseDouble(device.getLatitude());
        double lon = Double.parseDouble(device.getLongitude());
        marker.setPosition(new LatLng(lat, lon));
        marker.setRotation((float) device.getAngle());
        if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {
            BitmapDescriptor markerIcon = Util.getMarkerIconFromDrawable(this, Util.iconName(device.getIcon_file()), 40, 80);
            marker.setIcon(markerIcon);
        } else {
            Util.changeDefaultMarker(this, marker, device.getState(), 40, 80);
        }
        // Info windows are drawn once as an image, so showing it again re-runs getInfoWindow with
        // the new data; a closed window stays closed.
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }

        gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(device.getLatitude()), Double.valueOf(device.getLongitude()))), 1000, null);
    }
    private void recenter() {
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included; both
        // callers reach it only after a marker exists.
        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // On a 1080-pixel-wide screen this gives 108 pixels of padding; the whole screen size is
        // passed as the map size.
        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
        cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        gMap.animateCamera(cu);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Renders a view that need not be attached into a new ARGB_8888 bitmap: it measures the view
     * with no size limits, lays it out at that size at the origin and draws it. A view measuring
     * zero in either dimension makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_traffic:
                // The button's selected state flips on every tap, but the traffic layer only
                // changes once the map exists.
                v.setSelected(!v.isSelected());
                if (gMap != null) {
                    gMap.setTrafficEnabled(!gMap.isTrafficEnabled());
                }
                break;

            case R.id.device_left:
                showOneMarker(false);
                break;

            case R.id.device_right:
                showOneMarker(true);
                break;


        }
    }

    /**
     * Steps mMarkerIndex with wrap-around, then focuses that device: with three devices, forward
     * goes 0, 1, 2, 0 and backward from 0 goes to 2. With an empty idList the index still moves
     * but nothing is focused.
     */
    private void showOneMarker(boolean forward) {
        Log.e("AnimateMarker","False");
        if (forward) {
            if (mMarkerIndex >=  (idList.size() - 1))
                mMarkerIndex = 0;
            else
                mMarkerIndex++;

        } else {
            if (mMarkerIndex <= 0)
                mMarkerIndex = idList.size() - 1;
            else
                mMarkerIndex--;
        }
        if(idList.size()!=0) {
            // Refreshes are held off from here until the flight ends; onFinish and onCancel both
            // restore the flag, so an interrupted flight still lets refreshes resume.
            animateMarker = false;
            Marker marker = mapMarker.get(idList.get(mMarkerIndex));
            focusDevice = markerDeviceMap.get(marker.getId());

            marker.showInfoWindow();
            mLastMarker = marker;
            txt_address.setText(focusDevice.getAddress());
            txt_address.setVisibility(View.VISIBLE);
            // Flies to the focused marker at zoom level 14 over 1000 ms.
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(marker.getPosition(), 14)), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    animateMarker = true;
                    Log.e("AnimateMarker","True");
                }
                @Override
                public void onCancel() {
                    animateMarker = true;
                }
            });
        }

    }
}
