/*
 * Shows one tracked vehicle live on a Google map: the device passed in the launching intent is
 * drawn as a rotating marker with a trail, alongside a bottom sheet of speed, status, address,
 * sensors and daily statistics. Once the map is ready, two Timer tasks start, and each hands its
 * work to a main-thread Handler: one fetches the device's position every 10 seconds, the other
 * fetches the day's stats every 2 minutes. Each poll with a fix replaces the shared device field
 * and goes through animateMarker. That method refreshes the panel, creates the marker and trail on
 * the first fix, and afterwards glides the marker to each new point over 10 seconds while
 * extending the trail. onPause stops both timers and location updates, and onResume restarts the
 * timers once the map exists. The user's own GPS fix, when permission allows, feeds the distance
 * shown in the marker's info window, and menu actions send a locate command, ask for a fine
 * address, open the lock screen or switch map type.
 */
package com.veltarel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.VehicleSensorAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.DialogFineTuneAddress;
import com.veltarel.util.UseLocationPermissionDialog;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class LiveSingleTrackingActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, LocationListener {
    /**
     * Kilometres. getDistance multiplies a central angle by it, so its distances come out in km;
     * for example, one degree of longitude at the equator is 0.017453 rad times 6378.137, about
     * 111.32 km.
     */
    private static double EARTH_RADIUS = 6378.137;
    /**
     * Null until onMapReady. Menu handlers and the traffic toggle check it, while animateMarker
     * relies on it being set because it is only reached from onMapReady or from polls that start
     * after the map is ready.
     */
    private GoogleMap gMap;
    /**
     * Header picture of the vehicle, filled by animateMarker from a bundled drawable or a
     * downloaded icon.
     */
    ImageView imageView;
    /**
     * The 10-second position poll. startTimer sets it and stoptimertask nulls it, so a null value
     * also tells onResume that polling is stopped.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * The two-minute stats poll, started and stopped alongside the position poll by the same
     * lifecycle methods.
     */
    Timer statTimer;
    TimerTask statTimerTask;
    /**
     * Panel text views: animateMarker fills the live ones on every update, and the stats poll
     * fills distance, durations and speeds.
     */
    TextView txt_device_speed, txt_unit_of_speed, txt_device_odometer, txt_device_status, txt_last_connection, txt_device_address,
            txt_temperature, txt_fuel, txt_distance_travelled, txt_drives_duration,
            txt_stops_duration, txt_top_speed, txt_average_speed, txt_device;
    ImageView image_traffic, image_ignition_status, image_ac, img_connection_status;
    RelativeLayout linearTemperature;
    LinearLayout linearFuel, detail_linearLayout;
    FrameLayout map_container;

    /**
     * Created once, on the first update that has a position, and reused afterwards; it stays null
     * while no fix has arrived.
     */
    Marker busMarker;
    /**
     * Picasso holds a target only weakly, so the marker's is kept here until the icon loads.
     */
    Target markerTarget;
    /**
     * Trail of the marker, created from options on the first fix and grown by one point per
     * animation frame in updatePolyLine.
     */
    Polyline line;

    LinearLayout vehicleinfoCard;
    BottomSheetBehavior trackingBottomSheetBehaviour;
    List<Polyline> polylines = new ArrayList<>();
    /**
     * Shared template for the trail, a 5-pixel blue geodesic line; createThePolyLine adds the
     * starting point to it before the line is put on the map.
     */
    PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
    boolean removeLine = false;
    /**
     * Both Handlers are built while the activity is constructed on the main thread, so posting to
     * them moves the Timer threads' work onto the UI thread, where views and the map may be
     * touched.
     */
    final Handler handler = new Handler();
    final Handler statHandler = new Handler();
    /**
     * True until the first animateMarker call with a position; that call creates busMarker and the
     * trail instead of animating.
     */
    boolean firstTime = true;
    /**
     * Latest polled coordinates as strings; the fine-address menu action only shows a toast until
     * a poll has filled both.
     */
    String mLat = null, mLng = null;
    Menu mainMenu = null;
    /**
     * Flipped by every map click and marker click; while true, each marker update reopens the info
     * window so it shows fresh data.
     */
    boolean showInfoWindow = false;

    private RecyclerView sensor_recycler_view;
    private Device device;
    /**
     * Scroll position of the sensor strip, saved before each poll swaps in a new adapter and
     * restored right after, so the list does not jump back to its start.
     */
    private Parcelable recyclerViewState;
    /**
     * Sensor keys handed to VehicleSensorAdapter in the order onCreate adds them.
     */
    ArrayList<String> sensorsList = new ArrayList<>();

    Calendar calendar = Calendar.getInstance();
    /**
     * Only the date part is formatted, so the time fields set on calendar do not reach the
     * strings.
     */
    SimpleDateFormat serverDateFormat;
    String to_date, from_date;

    /**
     * The user's own position, from getLastKnownLocation or onLocationChanged; while null, the
     * info window hides its distance row.
     */
    Location myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_single_tracking);
        // Keeps the display on while this screen is open, so the live view stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // start of the current day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both ends hold the same day and are computed once here; the stats request widens them to
        // the first and last second of that day.
        from_date = serverDateFormat.format(calendar.getTime());
        to_date = serverDateFormat.format(calendar.getTime());

        sensorsList.add("odometer");
        sensorsList.add("ignition");
        sensorsList.add("network");
        sensorsList.add("ac");
        sensorsList.add("fuel");
        sensorsList.add("parking");
        sensorsList.add("temp");
        sensorsList.add("door");
        sensorsList.add("charging");
        sensorsList.add("battery");

        Bundle extras = getIntent().getExtras();

        imageView = findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        map_container = findViewById(R.id.map_container);
        detail_linearLayout = findViewById(R.id.detail_linearLayout);
        // Extras must exist and carry a Device parcel under "device"; the sensor adapter, the
        // polls and the menu actions all read this field.
        device = extras.getParcelable("device");


        image_ignition_status = findViewById(R.id.image_ignition_status);
        txt_device = findViewById(R.id.txt_device);
        txt_device_speed = findViewById(R.id.txt_device_speed);
        txt_device_odometer = findViewById(R.id.txt_device_odometer);
        txt_device_status = findViewById(R.id.txt_device_status);
        txt_last_connection = findViewById(R.id.txt_last_connection);
        txt_device_address = findViewById(R.id.txt_device_address);
        txt_unit_of_speed = findViewById(R.id.txt_unit_of_speed);
        image_traffic = findViewById(R.id.image_traffic);
        image_traffic.setOnClickListener(this);
        image_ac = findViewById(R.id.image_ac);
        linearTemperature = findViewById(R.id.linearTemperature);
        txt_temperature = findViewById(R.id.txt_temperature);
        linearFuel = findViewById(R.id.linearFuel);
        txt_fuel = findViewById(R.id.txt_fuel);

        txt_distance_travelled = findViewById(R.id.txt_distance_travelled);
        txt_drives_duration = findViewById(R.id.txt_drives_duration);
        img_connection_status = findViewById(R.id.img_connection_status);
        txt_stops_duration = findViewById(R.id.txt_stops_duration);
        txt_top_speed = findViewById(R.id.txt_top_speed);
        txt_average_speed = findViewById(R.id.txt_average_speed);

        sensor_recycler_view = findViewById(R.id.sensor_recycler_view);
        // Sensors scroll horizontally in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sensor_recycler_view.setLayoutManager(linearLayoutManager);
        // This first adapter shows the device as it came from the intent; each poll with a fix
        // replaces it with a new adapter.
        VehicleSensorAdapter adapter = new VehicleSensorAdapter(this, device, sensorsList);
        sensor_recycler_view.setAdapter(adapter);

        vehicleinfoCard = findViewById(R.id.vehicleinfoCard);

        // The vehicle info card is a bottom sheet, opened fully when the screen starts.
        trackingBottomSheetBehaviour = BottomSheetBehavior.from(vehicleinfoCard);
        if (trackingBottomSheetBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED)
            trackingBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup, marker creation and both polling timers wait for onMapReady.
        mapFragment.getMapAsync(this);

        // Starts GPS updates right away when both location permissions are held; otherwise the
        // permission dialog may be shown.
        checkMyLocationPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so menuCheck can later hide or show items according to poll results.
        this.mainMenu = menu;
        // These four start visible; each poll with a fix may then hide fine address, fuel cut and
        // locate according to the device's flags.
        menu.findItem(R.id.fuel_cut).setVisible(true);
        menu.findItem(R.id.fine_tune_address).setVisible(true);
        menu.findItem(R.id.action_locate).setVisible(true);
        menu.findItem(R.id.action_map_switch).setVisible(true);
        menu.findItem(R.id.configure_alerts).setVisible(false);
        // Checks the radio item matching the saved map type; any other stored value leaves none of
        // them checked.
        switch (Util.getMapType(getApplicationContext())) {
            case GoogleMap.MAP_TYPE_NORMAL:
                menu.findItem(R.id.normal_map).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                menu.findItem(R.id.normal_satellite).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                menu.findItem(R.id.normal_terrain).setChecked(true);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_locate:
                // Sends the locate command for the current device id; a valid reply's message is
                // shown as a toast.
                locateCommand(this, device.getId());
                return true;
            case R.id.fine_tune_address:
                // Both coordinates come from the latest poll with a fix, so before the first such
                // poll only a toast is shown.
                if (mLat != null && mLng != null && mLat.length() > 0 && mLng.length() > 0) {
                    getFineAddress(mLat, mLng);
                } else {
                    Toast.makeText(LiveSingleTrackingActivity.this, "Please Wait Finding Location", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.fuel_cut:
                // Passes the current device object, the latest polled one if any, to LockActivity.
                Intent lockIntent = new Intent(getApplicationContext(), LockActivity.class);
                lockIntent.putExtra("device",device);
                Log.e("device_id", String.valueOf(device.getId()));
                startActivity(lockIntent);
                return true;

            case R.id.normal_map:
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    Util.setMapType(getApplicationContext(), GoogleMap.MAP_TYPE_NORMAL);
                    item.setChecked(true);
                    // Halts any camera animation in progress, such as the 10-second pan started by
                    // a poll.
                    gMap.stopAnimation();
                }
                return true;

            case R.id.normal_terrain:
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    Util.setMapType(getApplicationContext(), GoogleMap.MAP_TYPE_TERRAIN);
                    item.setChecked(true);
                    gMap.stopAnimation();
                }
                return true;

            case R.id.normal_satellite:
                // the satellite choice is shown as the hybrid map
                if (gMap != null) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // The saved value stays SATELLITE so the menu can check the right item, and
                    // onMapReady turns it into HYBRID again.
                    Util.setMapType(getApplicationContext(), GoogleMap.MAP_TYPE_SATELLITE);
                    item.setChecked(true);
                    gMap.stopAnimation();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_traffic:
                // The button's selected state and the map's traffic layer flip together on each
                // tap.
                view.setSelected(!view.isSelected());
                if (gMap != null) {
                    gMap.setTrafficEnabled(!gMap.isTrafficEnabled());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // A saved SATELLITE choice is shown as HYBRID, as in the menu handler; any other saved
        // type is applied as stored.
        if (Util.getMapType(getApplicationContext()) == GoogleMap.MAP_TYPE_SATELLITE) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            gMap.setMapType(Util.getMapType(getApplicationContext()));
        }
        gMap.setTrafficEnabled(false);
        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setMapToolbarEnabled(false);

        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                // Each map click flips the flag that decides whether animateMarker reopens the
                // info window.
                showInfoWindow = !showInfoWindow;
            }
        });

        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfoWindow = !showInfoWindow;
                // Returning false keeps the map's default marker-click handling, which opens the
                // info window and centres the camera on the marker.
                return false;
            }
        });

        // getInfoWindow returns the whole window view, so getInfoContents is not consulted.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {

                // A new view is inflated and filled on each call, so every showInfoWindow call
                // renders the current device and distance.
                View v = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);

                LinearLayout layout_distance = v.findViewById(R.id.layout_distance);
                TextView txt_device = v.findViewById(R.id.txt_device);
                TextView txt_device_status = v.findViewById(R.id.txt_device_status);
                TextView txt_device_time = v.findViewById(R.id.txt_device_time);
                TextView txt_device_target = v.findViewById(R.id.txt_device_target);
                TextView txt_device_ignition = v.findViewById(R.id.txt_device_ignition);
                TextView txt_distance = v.findViewById(R.id.txt_distance);

                // The distance row appears only when both the user's fix and the device's
                // coordinates are known; getDistance gives km, which Util.formatDistance turns
                // into text.
                if (device != null && myLocation != null && device.getLatitude() != null && device.getLongitude() != null) {
                    String distance = Util.formatDistance(getDistance(
                            myLocation.getLatitude(),
                            myLocation.getLongitude(),
                            Double.parseDouble(device.getLatitude()),
                            Double.parseDouble(device.getLongitude())));
                    txt_distance.setText(distance);
                    layout_distance.setVisibility(View.VISIBLE);
                } else {
                    layout_distance.setVisibility(View.GONE);
                }

                if (device != null) {
                    txt_device.setText(device.getName());
                    txt_device_status.setText(device.getStatus());
                    txt_device_time.setText(device.getDt_tracker());

                    txt_device_target.setText(device.getInfo());
                    // Ignition reads On only for status 1; any other value reads Off.
                    if (device.getIgnition_status() == 1) {
                        txt_device_ignition.setText("On");
                    } else {
                        txt_device_ignition.setText("Off");
                    }

                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        if (device != null) {
            // A device without a fix gets its marker from the first poll that has one.
            if (device.getLatitude() != null && device.getLongitude() != null
                    && device.getLatitude().trim().length() > 0 && device.getLongitude().trim().length() > 0)
                animateMarker(device, busMarker, new LatLng(Double.parseDouble(device.getLatitude()), Double.parseDouble(device.getLongitude())), false);
            // Both pollers start here even without a fix, so a device without one can still get
            // its first position from a later poll.
            startTimer();
            startStatsTimer();
        }

    }

    /**
     * Starts the 10-second position poll with a new Timer and task on each call; onResume only
     * calls it when timer is null.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 2000ms the TimerTask will run every 10000ms
        timer.schedule(timerTask, 2000, 10000);
    }

    /**
     * Cancels the position poll and nulls the field, so repeated calls, such as onPause followed
     * by onDestroy, do nothing after the first.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the poll task: each tick posts to the main thread, asks for the user's location if
     * permitted, then requests the device's latest state from the server.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                //use a handler to run the request on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        // Without a connection, this tick only shows the no-connection snackbar,
                        // and the next tick tries again.
                        if (BaseActivity.isConnectedToInternet()) {

                            // Each tick asks for location updates again when permission is held,
                            // so the user's fix keeps feeding the info window's distance.
                            getMyLocationCall();

                            AppService appService = ServiceLoader.createService(AppService.class);
                            // Authorised with the stored API key as a bearer token, for the
                            // current device id and this phone's mobile id.
                            Call<JsonObject> call = appService.getTracking("Bearer " + Util.getApiKey(getApplicationContext()), device.getId(),
                                    Util.getMobileId(LiveSingleTrackingActivity.this));
                            call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                                @Override
                                protected void success(Response<JsonObject> result) {

                                    final JsonObject response = result.body();

                                    // Only a response that passes the status check and holds a
                                    // "device" object is used; anything else leaves the screen as
                                    // it was.
                                    if(Util.validateResponseStatus(response, getApplicationContext()) 
                                                    && Util.validateResponseKey(response, "device")) {

                                                Device polled = Util.convert(Util.json(response.get("device").getAsJsonObject()), Device.class);
                                                // Updates are applied only when both coordinates are
                                                // present and non-blank. Otherwise the device, the
                                                // marker, the menu and the sensors keep their
                                                // previous state.
                                                if(polled.getLongitude()!= null && polled.getLatitude()!= null
                                                        && polled.getLongitude().trim().length() > 0
                                                        && polled.getLatitude().trim().length() > 0){
                                                    // Such a poll replaces the device object wholesale.
                                                    // Everything reading this.device afterwards,
                                                    // including the info window, sees the latest fix.
                                                    device = polled;
                                                    Log.e("Value",device.getLatitude()+"-"+device.getLongitude());
                                                    // Kept as strings for the fine-address request.
                                                    mLat = device.getLatitude();
                                                    mLng = device.getLongitude();

                                                    // Server flags decide which menu actions stay
                                                    // visible: 1 shows the item and any other value
                                                    // hides it. Locate is only touched when properties
                                                    // are present.
                                                    menuCheck(device.getFine_address(), "fine_address");
                                                    menuCheck(device.getFuel_cut(), "fuel_cut");

                                                    if (device.getProperties() != null) {
                                                        menuCheck(device.getProperties().getLocateable(), "locate");
                                                    }

                                                    // The strip is rebuilt with a new adapter for the
                                                    // new device, and saving and restoring the layout
                                                    // manager's state around setAdapter keeps the scroll
                                                    // offset.
                                                    recyclerViewState = sensor_recycler_view.getLayoutManager().onSaveInstanceState();
                                                    VehicleSensorAdapter adapter = new VehicleSensorAdapter(LiveSingleTrackingActivity.this, device, sensorsList);
                                                    sensor_recycler_view.setAdapter(adapter);
                                                    sensor_recycler_view.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                                                    double latitude = Double.parseDouble(device.getLatitude());
                                                    double longiude = Double.parseDouble(device.getLongitude());
                                                    LatLng latLng = new LatLng(latitude, longiude);
                                                    // busMarker is still null on the first fix;
                                                    // animateMarker then creates the marker itself and
                                                    // does not use this argument.
                                                    animateMarker(device, busMarker, latLng, false);

                                                    removeLine = true;

                                                }

                                            }

                                }

                                @Override
                                protected void failure(Response<JsonObject> result) {

                                }

                                @Override
                                protected void failure(Throwable t) {

                                }
                            });
                        } else {
                            showNICSnackbar(map_container);
                        }

                    }
                });
            }
        };
    }

    /**
     * Refreshes the panel from the device, then places the map marker. The first call with a
     * position adds the marker, its icon and the trail, and later calls refresh the icon and glide
     * the marker to toPosition over 10 seconds. Ignition, icon, connection, rotation and state
     * come from the device field, while the text fields come from the device argument; both
     * callers pass the device field.
     */
    public void animateMarker(final Device device, final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {

        // Ignition status 1 shows the on image; any other value shows the off image.
        if (this.device.getIgnition_status() == 1) {
            image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
        } else {
            image_ignition_status.setImageResource(R.drawable.ic_iginition_off);
        }

        // With no icon file name, the header picture is left as it was.
        if (this.device.getIcon_file() != null && this.device.getIcon_file().trim().length() > 0) {


            // The part before the last dot, or the whole name without one, is used as the
            // drawable name, e.g. "car.png" becomes "car".
            final String drawableName = Util.iconName(this.device.getIcon_file());

            // A positive result is used as a bundled drawable id; otherwise the icon path is
            // loaded from the server.
            if(Util.getDrawableFromName(LiveSingleTrackingActivity.this, drawableName)> 0){
                imageView.setImageResource(Util.getDrawableFromName(LiveSingleTrackingActivity.this, drawableName));
            } else{
                if (this.device.getIcon() != null) {
                    // Glide falls back to the default icon for the device's state if the download
                    // fails.
                    Glide.with(LiveSingleTrackingActivity.this).load(Util.getBaseUrl(LiveSingleTrackingActivity.this) + this.device.getIcon())
                            .apply(new RequestOptions().error(Util.changeDefaultIconId(this, this.device.getState())))
                            .into(imageView);

                } else {
                    // Without a server icon path, the default icon for the device's state is
                    // loaded directly.
                    Glide.with(LiveSingleTrackingActivity.this).load(Util.changeDefaultIconId(this, this.device.getState()))
                            .apply(new RequestOptions().error(Util.changeDefaultIconId(this, this.device.getState())))
                            .into(imageView);
                }
            }
        }

        txt_device.setText(device.getName());
        txt_device_speed.setText(device.getSpeed());
        txt_device_status.setText(device.getStatus());
        txt_last_connection.setText(Util.formatDate(device.getDt_tracker()));
        txt_device_address.setText(device.getAddress());
        txt_unit_of_speed.setText(device.getUnit_of_speed());
        // Connection 2 shows green, 1 shows orange, and any other value shows grey.
        if(this.device.getConnection() == 2){
            img_connection_status.setImageResource(R.drawable.connection_green);
        } else if (this.device.getConnection() == 1){
            img_connection_status.setImageResource(R.drawable.connection_orange);
        } else{
            img_connection_status.setImageResource(R.drawable.connection_grey);
        }
        // The action bar title follows the device name on each update.
        getSupportActionBar().setTitle(device.getName());

        if (toPosition != null) {
            // Pans the camera to the new position over 10 seconds, the same span as the marker
            // glide and the poll period, so the view follows the vehicle.
            gMap.animateCamera(CameraUpdateFactory
                            .newLatLng(toPosition),
                    10000,
                    null);
            if (firstTime) {

                // On the first fix, the camera also zooms to level 15, centred on the vehicle.
                gMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(toPosition, 15));


                busMarker = gMap.addMarker(new MarkerOptions()
                        .position(toPosition)
                        .flat(true));
                // A centre anchor on a flat marker lets the icon lie on the map surface and turn
                // around the vehicle's own point.
                busMarker.setAnchor(0.5f, 0.5f);
                // The first heading comes from the device's reported angle; later headings are
                // computed from the movement.
                busMarker.setRotation((float) this.device.getAngle());

                if (showInfoWindow) {
                    busMarker.showInfoWindow();
                }


                // Starts the trail at the marker's first position.
                line = createThePolyLine(busMarker);
                if (this.device.getIcon_file() != null && this.device.getIcon_file().trim().length() > 0) {

                    final String drawableName = Util.iconName(this.device.getIcon_file());

                    // A bundled drawable scaled to 40 by 80 is used when one exists; otherwise the
                    // icon is downloaded with Picasso and scaled to the same size.
                    if(Util.getMarkerIconFromDrawable(LiveSingleTrackingActivity.this, drawableName, 40, 80) != null){
                        busMarker.setIcon(Util.getMarkerIconFromDrawable(LiveSingleTrackingActivity.this, drawableName, 40, 80));

                    } else{

                        Picasso.with(LiveSingleTrackingActivity.this).load(Util.getBaseUrl(LiveSingleTrackingActivity.this) + this.device.getIcon())
                                .into(markerTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bp, Picasso.LoadedFrom from) {
                                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bp, 40, 80, false);
                                        busMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                        Util.changeDefaultMarker(LiveSingleTrackingActivity.this, busMarker, LiveSingleTrackingActivity.this.device.getState(), 40, 80);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        Util.changeDefaultMarker(LiveSingleTrackingActivity.this, busMarker, LiveSingleTrackingActivity.this.device.getState(), 40, 80);
                                    }
                                });
                    }
                } else {

                    Util.changeDefaultMarker(LiveSingleTrackingActivity.this, busMarker, this.device.getState(), 40, 80);

                }


                // Later calls take the animation path below.
                firstTime = false;
            } else {

                // The icon is refreshed on each update, so a change of state or icon file shows up
                // with the next poll.
                if (this.device.getIcon_file() != null && this.device.getIcon_file().trim().length() > 0) {

                    final String drawableName = Util.iconName(this.device.getIcon_file());

                    if(Util.getMarkerIconFromDrawable(LiveSingleTrackingActivity.this, drawableName, 40, 80) != null){
                        busMarker.setIcon(Util.getMarkerIconFromDrawable(LiveSingleTrackingActivity.this, drawableName, 40, 80));

                    } else{

                        Picasso.with(LiveSingleTrackingActivity.this).load(Util.getBaseUrl(LiveSingleTrackingActivity.this) + this.device.getIcon())
                                .into(markerTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bp, Picasso.LoadedFrom from) {
                                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bp, 40, 80, false);
                                        busMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                        Util.changeDefaultMarker(LiveSingleTrackingActivity.this, busMarker, LiveSingleTrackingActivity.this.device.getState(), 40, 80);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        Util.changeDefaultMarker(LiveSingleTrackingActivity.this, busMarker, LiveSingleTrackingActivity.this.device.getState(), 40, 80);
                                    }
                                });
                    }
                } else {
                    Util.changeDefaultMarker(LiveSingleTrackingActivity.this, busMarker, this.device.getState(), 40, 80);

                }

                // Reopened after the icon change, so an open info window shows fresh data.
                if (showInfoWindow) {
                    busMarker.showInfoWindow();
                }

                // The glide starts from wherever the marker is drawn now, which may be part-way
                // through an earlier glide.
                final LatLng startPosition = marker.getPosition();

                // A fresh main-thread Handler drives this glide's frames.
                final android.os.Handler handler = new android.os.Handler();
                final long start = SystemClock.uptimeMillis();
                final Interpolator interpolator = new AccelerateDecelerateInterpolator();
                final float durationInMs = 10000;

                handler.post(new Runnable() {
                    long elapsed;
                    float t;
                    float v;

                    @Override
                    public void run() {

                        // Calculate progress using interpolator

                        elapsed = SystemClock.uptimeMillis() - start;
                        // t is the fraction of the 10 seconds gone, eased by the
                        // accelerate-decelerate curve, and the position is interpolated linearly
                        // in latitude and longitude. Example: from (10.000, 20.000) to (10.002,
                        // 20.004), at 5 seconds t = 0.5 and v = 0.5, giving (10.001, 20.002); at
                        // 2.5 seconds v is about 0.146.
                        t = elapsed / durationInMs;
                        v = interpolator.getInterpolation(t);
                        double currentLat = (toPosition.latitude - startPosition.latitude) * v + startPosition.latitude;
                        double currentLong = (toPosition.longitude - startPosition.longitude) * v + startPosition.longitude;

                        // The anchor is set again each frame, keeping the icon centred on the
                        // point.
                        marker.setAnchor(0.5f, 0.5f);
                        // The heading is recomputed each frame from the current drawn position to
                        // the target, so the icon points along the remaining path. A parked vehicle
                        // keeps its heading.
                        if (!marker.getPosition().equals(toPosition))
                            marker.setRotation((float) getBearing(marker.getPosition(), toPosition));

                        // Each frame moves the marker and appends the same point to the trail, so
                        // one full glide adds roughly 625 points at 16 ms per frame.
                        marker.setPosition(new LatLng(currentLat, currentLong));
                        updatePolyLine(new LatLng(currentLat, currentLong));

                        // The loop ends on the first frame at or past 10 seconds.
                        if (t < 1.0f) {
                            // Post again 16ms later.
                            handler.postDelayed(this, 16);
                        }
                    }
                });
            }


        }
    }

    private static double degreeToRadians(double degrees) {
        return (Math.PI * degrees / 180.0);
    }

    /**
     * Initial great-circle bearing from begin to end in degrees, from 0 up to but not including
     * 360, clockwise from north. Example: from (0, 0) to (0, 1), y = sin(0.01745), about 0.01745,
     * and x = 0, so atan2 gives 90, due east; toward (0, -1) it gives -90, returned as 270. Equal
     * points give 0.
     */
    public static double getBearing(LatLng begin, LatLng end) {
        //The formulae used is the following:
        //    θ = atan2(sin(Δlong).cos(lat2),
        //    cos(lat1).sin(lat2) − sin(lat1).cos(lat2).cos(Δlong))
        double lat1 = degreeToRadians(begin.latitude);
        double lat2 = degreeToRadians(end.latitude);

        double long1 = degreeToRadians(begin.longitude);
        double long2 = degreeToRadians(end.longitude);
        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = radiansToDegree(brng);
        // atan2 yields -180 to 180 degrees, so negative results are shifted into the 0 to 360
        // range.
        if (brng >= 0.0) {
            return brng;
        }

        return brng + 360.0;
    }

    /**
     * Adds the marker's position to the shared options and creates the polyline from them; called
     * once, on the first fix.
     */
    private Polyline createThePolyLine(Marker marker) {
        options.add(marker.getPosition());
        return gMap.addPolyline(options);
    }

    private void updatePolyLine(LatLng latLng) {
        // Appends one point by reading the point list, adding to it and setting it back; setPoints
        // is what redraws the line.
        List<LatLng> points = line.getPoints();
        points.add(latLng);
        line.setPoints(points);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling stopped in onPause starts again. Before the map is ready, onMapReady starts it.
        if (gMap != null && timer == null) {
            startTimer();
            startStatsTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops polling and location updates until onResume, whose polls
        // ask for them again.
        stoptimertask();
        stopStatsTimerTask();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both pollers here too; after onPause has run, these calls find null timers and do
        // nothing.
        stoptimertask();
        stopStatsTimerTask();
    }

    /**
     * Shows or hides one menu item: name picks fine_address, fuel_cut or locate, and flag 1 shows
     * the item while any other value hides it. An unknown name changes nothing. mainMenu must
     * already be set by onCreateOptionsMenu.
     */
    public void menuCheck(int flag, String name) {
        MenuItem fine_tune_address = null, fuel_cut = null, locate = null;

        if (name.equals("fine_address")) {
            fine_tune_address = mainMenu.findItem(R.id.fine_tune_address);
        } else if (name.equals("fuel_cut")) {
            fuel_cut = mainMenu.findItem(R.id.fuel_cut);
        } else if (name.equals("locate")) {
            locate = mainMenu.findItem(R.id.action_locate);
        }

        if (fine_tune_address != null) {
            if (flag == 1) {
                fine_tune_address.setVisible(true);
            } else {
                fine_tune_address.setVisible(false);
            }
        }

        if (fuel_cut != null) {
            if (flag == 1) {
                fuel_cut.setVisible(true);
            } else {
                fuel_cut.setVisible(false);
            }
        }

        if (locate != null) {
            if (flag == 1) {
                locate.setVisible(true);
            } else {
                locate.setVisible(false);
            }
        }


    }

    /**
     * Asks the server for a detailed address at the given coordinates, showing a progress
     * indicator until a reply or failure arrives.
     */
    private void getFineAddress(final String latitude, final String longitude) {

        showProgress("Please wait...");
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.getFineAddress("Bearer " + Util.getApiKey(getApplicationContext()), latitude, longitude, 1);
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void success(Response<JsonObject> result) {
                dismissProgress();
                JsonObject response = result.body();
                if (Util.validateResponseStatus(response, LiveSingleTrackingActivity.this)
                        && Util.validateResponseKey(response, "address")) {
                    // The address also replaces the panel text, until the next poll writes the
                    // device's own address back through animateMarker.
                    txt_device_address.setText(response.get("address").getAsString());
                    DialogFineTuneAddress addressDialog = new DialogFineTuneAddress(LiveSingleTrackingActivity.this, response.get("address").getAsString());
                    addressDialog.showDialog();
                } else {
                    // A reply without a valid status or address still opens the dialog, with
                    // "Address not found".
                    DialogFineTuneAddress addressDialog = new DialogFineTuneAddress(LiveSingleTrackingActivity.this, "Address not found");
                    addressDialog.showDialog();
                }
            }

            @Override
            protected void failure(Response<JsonObject> result) {
                dismissProgress();
                JsonObject response = result.body();

                // An error response gets the same not-found dialog.
                DialogFineTuneAddress addressDialog = new DialogFineTuneAddress(LiveSingleTrackingActivity.this, "Address not found");
                addressDialog.showDialog();
            }

            @Override
            protected void failure(Throwable t) {
                // A network failure only dismisses the progress indicator.
                dismissProgress();
                String test = t.getMessage();
            }
        });

    }

    private void changeDefaultMarker(Marker marker, String state, int width, int height) {
        if (state.equals("moving")) {
            marker.setIcon(getMarkerIconFromDrawable("car_1_green", width, height));

        } else if (state.equals("stopped")) {
            marker.setIcon(getMarkerIconFromDrawable("car_1_yellow", width, height));

        } else if (state.equals("idle")) {
            marker.setIcon(getMarkerIconFromDrawable("car_1_orange", width, height));

        } else {
            marker.setIcon(getMarkerIconFromDrawable("car_1_red", width, height));

        }

    }

    private BitmapDescriptor getMarkerIconFromDrawable(String drawableName, int iconWidth, int iconHeight) {
        int id = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        Drawable drawable = getResources().getDrawable(id);
        Canvas c = new Canvas();
        Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        c.setBitmap(b);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(c);
        b = Bitmap.createScaledBitmap(b, iconWidth, iconHeight, false);
        return BitmapDescriptorFactory.fromBitmap(b);
    }

    /**
     * Sends a "locate" command for deviceId, using the given context for the key and mobile id; a
     * valid reply carrying a message is shown as a toast.
     */
    public void locateCommand(Context context, int deviceId) {
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.command("Bearer " + Util.getApiKey(context), deviceId, "locate", Util.getMobileId(context));
        call.enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void success(Response<JsonObject> result) {
                JsonObject response = result.body();
                if (Util.validateResponseStatus(response, LiveSingleTrackingActivity.this) && Util.validateResponseKey(response, "message")) {
                    Toast.makeText(getApplicationContext(), response.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void failure(Response<JsonObject> result) {

            }

            @Override
            protected void failure(Throwable t) {

            }
        });
    }

    /**
     * Permission is checked by getMyLocationCall before this method runs.
     */
    @SuppressLint("MissingPermission")
    public void getMyLocation() {
        LocationManager locationManager = null;

        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // Only GPS is used; with it switched off, nothing is requested and myLocation keeps its
        // old value.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Asks for updates at most every 1 ms and every 1 m of movement, delivered to this
            // activity's onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
            Log.d("GPS Enabled", "GPS Enabled");
            if (locationManager != null) {
                // The last known GPS fix seeds myLocation at once; it is null when the device has
                // none.
                myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    @Override

    public void onLocationChanged(Location location) {
        // Each new fix replaces myLocation and is used the next time the info window is drawn.
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Great-circle distance in km by the haversine formula: a and b are the latitude and longitude
     * differences in radians, and s is the central angle. Example: (0, 0) to (0, 1) gives s of
     * about 0.017453, times 6378.137, about 111.32 km.
     */
    static public double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = (lat1 * Math.PI / 180);
        double radLat2 = (lat2 * Math.PI / 180);
        double a = radLat1 - radLat2;
        double b = (lng1 - lng2) * Math.PI / 180;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
    }

    /**
     * Both fine and coarse permission must be granted; otherwise nothing is requested.
     */
    public void getMyLocationCall() {
        //Ask For GPS location only if permission is currently granted
        if (ContextCompat.checkSelfPermission(LiveSingleTrackingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(LiveSingleTrackingActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // 123 is the request code used by the permission dialog. Only the first result, fine
            // location, is checked here, and getMyLocationCall checks both permissions again.
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMyLocationCall();
                }
                return;

            default:
                break;
        }
    }

    /**
     * Runs once, from onCreate.
     */
    public void checkMyLocationPermission() {
        int permission = ContextCompat.checkSelfPermission(LiveSingleTrackingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = ContextCompat.checkSelfPermission(LiveSingleTrackingActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        if (ContextCompat.checkSelfPermission(LiveSingleTrackingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(LiveSingleTrackingActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            getMyLocationCall();
        } else {
            // The dialog's turnOn asks for both permissions with request code 123, and the answer
            // arrives in onRequestPermissionsResult.
            UseLocationPermissionDialog permissionDialog = new UseLocationPermissionDialog(LiveSingleTrackingActivity.this) {
                @Override
                protected void turnOn() {

                    ActivityCompat.requestPermissions(LiveSingleTrackingActivity.this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            123);
                }
            };
            // The dialog appears only when Util.checkDate returns true; otherwise the screen runs
            // without the user's location.
            if (Util.checkDate(this)) {
                permissionDialog.showDialog();
            }
        }
    }

    /**
     * Starts the statistics poll with a new Timer and task; onMapReady and onResume call it
     * together with startTimer.
     */
    public void startStatsTimer() {
        //set a new Timer
        statTimer = new Timer();

        //initialize the TimerTask's job
        initializeStatsTimerTask();

        //schedule the timer, after the first 100ms the TimerTask will run every 120000ms
        statTimer.schedule(statTimerTask, 100, 120000);
    }

    /**
     * Stops the stats poll the same way stoptimertask stops the position poll, so repeated calls
     * are harmless.
     */
    public void stopStatsTimerTask() {
        //stop the timer, if it's not already null
        if (statTimer != null) {
            statTimer.cancel();
            statTimer = null;
        }
    }

    /**
     * Builds the stats task: each tick posts to the main thread and, when online, fetches the
     * day's distance, drive and stop durations, top speed and average speed.
     */
    public void initializeStatsTimerTask() {
        statTimerTask = new TimerTask() {
            public void run() {

                //use a handler to run the request on the main thread
                statHandler.post(new Runnable() {
                    public void run() {

                        // Offline ticks do nothing here, unlike the position poll, which shows a
                        // snackbar.
                        if (BaseActivity.isConnectedToInternet()) {

                            AppService appService = ServiceLoader.createService(AppService.class);
                            // The range runs from the first to the last second of the day held in
                            // from_date and to_date.
                            Call<JsonObject> call = appService.getStats("Bearer " + Util.getApiKey(LiveSingleTrackingActivity.this),
                                    device.getId(), from_date + " 00:00:00", to_date + " 23:59:59");
                            call.enqueue(new DataCallback<JsonObject>(LiveSingleTrackingActivity.this, true, false) {
                                @Override
                                protected void success(Response<JsonObject> result) {
                                    final JsonObject response = result.body();

                                    // Each stat is written only when its key is present, so a
                                    // missing one keeps its previous text.
                                    if (Util.validateResponseStatus(response, LiveSingleTrackingActivity.this)) {

                                        if (Util.validateResponseKey(response, "distance_travelled")) {
                                            txt_distance_travelled.setText(response.get("distance_travelled").getAsString());
                                        }
                                        if (Util.validateResponseKey(response, "drives_duration")) {
                                            txt_drives_duration.setText(response.get("drives_duration").getAsString());
                                        }
                                        if (Util.validateResponseKey(response, "stops_duration")) {
                                            txt_stops_duration.setText(response.get("stops_duration").getAsString());
                                        }
                                        if (Util.validateResponseKey(response, "top_speed")) {
                                            txt_top_speed.setText(response.get("top_speed").getAsString());
                                        }
                                        if (Util.validateResponseKey(response, "avg_speed")) {
                                            txt_average_speed.setText(response.get("avg_speed").getAsString());
                                        }

                                    }
                                }

                                @Override
                                protected void failure(Response<JsonObject> result) {

                                }

                                @Override
                                protected void failure(Throwable t) {

                                }
                            });

                        }

                    }
                });
            }
        };
    }

    private static double radiansToDegree(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
