/*
 * Shows a tracked device's route history for a chosen time window and replays it on a map. A
 * two-page pager holds a search form (device spinner, from/to date and time, stop duration) and
 * the map. A successful search fills the summary fields, stores the route points in cordArray,
 * centers the map on the first point and switches to the map page. The play toggle then drives
 * traverse, which draws one line per step; a moving step is handed to animateMarker, whose last
 * frame calls traverse again, so currentIndex, movedMarker, isPlaying and isAnimating carry the
 * replay between calls. Stop events found on the way become markers whose JSON is kept in
 * markersList for the info window, and map type, rotation and tilt choices are stored through Util
 * and read back later.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.DeviceSpinnerAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pl.pawelkleczkowski.customgauge.CustomGauge;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceHistoryActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the search button refuses to start while it is still null, since
     * every later step draws on it.
     */
    private GoogleMap gMap;

    /**
     * Created in onCreate on the main thread, so the message sent after a successful history load
     * is handled there, after the current callback returns.
     */
    private Handler customHandler;

    private int curidx;

    TextView txt_time, txt_speed, txt_stops_duration, txt_drives_duration;
    private Button btn_search;

    TextView txt_speed_avg;
    TextView txt_speed_top;
    TextView txt_distance;

    TextView fromDateTextView;
    TextView fromTimeTextView;
    TextView toDateTextView;
    TextView toTimeTextView;
    TextView txt_stop_duration;

    Spinner deviceSpinner;
    /**
     * The device passed in through the intent extra "device"; setDevices uses its id only to
     * preselect the matching spinner entry.
     */
    Device selectedDevice;
    Device[] devices;
    /**
     * The device whose history is requested, set from the spinner selection or, when the intent
     * device matches, from selectedDevice; search refuses to run while it is null.
     */
    Device device;

    ImageView map_toggle;

    CustomGauge gauge;

    TextView txt_unit_of_speed;

    /**
     * Shown until a history response carries "unit_of_speed"; after that the last received unit
     * stays for later searches.
     */
    String unit_of_speed = "-";

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;

    Calendar calendar = Calendar.getInstance();

    /**
     * Route points from the last successful search, each an object read for latitude, longitude,
     * speed, angle, dt_tracker and optionally event and icon_file.
     */
    JsonArray cordArray;

    /**
     * Captured in onCreateOptionsMenu; getHistory and onBackPressed show or hide the map-only
     * items through it.
     */
    Menu mainMenu = null;

    /**
     * The moving marker during playback; null means traverse has not placed it yet, so its next
     * call creates it at the first point.
     */
    Marker movedMarker;

    /**
     * Cleared by pause, back and a new search; traverse returns at once while it is false, which
     * is how a running replay stops after its current segment.
     */
    boolean isPlaying = false;

    // True while a segment animation runs; its end calls traverse for the next step.
    boolean isAnimating = false;

    /**
     * Index in cordArray of the point where the next segment begins; traverse moves it forward by
     * one per segment.
     */
    int currentIndex = 0;

    // Runs the segment animations, so onDestroy can drop a pending frame.
    private final Handler animationHandler = new Handler();

    /**
     * Maps a stop marker's id to the event JSON it was built from, so the info window adapter can
     * read stop times and cache a fetched address; rebuilt on each search.
     */
    Map<String, JsonObject> markersList;

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Milliseconds each moving segment takes, used as both the marker animation duration and the
     * camera animation duration so the two stay in step.
     */
    private int routeMapperSpeed;

    Toolbar toolbar;

    SeekBar seekBar;

    TextView markerText;
    /**
     * Template view for stop markers, inflated when playback places the moving marker;
     * highLightMarker sets its text and renders it into each stop marker's bitmap.
     */
    View markerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_history);

        // identify bundle
        Bundle bundle = getIntent().getExtras();
        // get device parcel
        if (bundle != null) {
            this.selectedDevice = bundle.getParcelable("device");
        }

        // identify gauge components
        gauge = findViewById(R.id.gauge);
        txt_unit_of_speed = findViewById(R.id.txt_unit_of_speed);

        // identify speed and time text
        txt_time = findViewById(R.id.txt_time);
        txt_speed = findViewById(R.id.txt_speed);

        // define dateFormat
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm");

        customHandler = new CustomHandler();

        // define route mapper speed
        routeMapperSpeed = 1000;

        // identify textviews for stops drives average_speed top_speed distance

        txt_speed_avg = findViewById(R.id.txt_average_speed);
        txt_speed_top = findViewById(R.id.txt_top_speed);
        txt_distance = findViewById(R.id.txt_distance);
        txt_drives_duration = findViewById(R.id.txt_drives_duration);
        txt_stops_duration = findViewById(R.id.txt_stops_duration);

        // integrate map with supportmapfragment components
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // invoke map ready callback
        mapFragment.getMapAsync(this);

        // aggregate seekbar routemapper components
        seekBar = findViewById(R.id.seekBarRouteMapperSpeed);
        // The bar is set to 16 before the listener is attached, so this does not fire it and the
        // replay keeps the 1000 ms segment time until the user moves the bar; a move then applies
        // 2048 - progress * 20, e.g. 16 gives 1728 ms.
        seekBar.setProgress(16);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        // identify toggle
        map_toggle = findViewById(R.id.map_toggle);
        // add on click listener
        map_toggle.setOnClickListener(this);

        // map view pager
        viewPager = findViewById(R.id.viewPagerVertical);

        // The pager's two pages are views already in this layout; the adapter only hands them back
        // by position, with the form at 0 and the map at 1.
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        // search button action
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        // date time pickers

        fromDateTextView = findViewById(R.id.fromDateTextView);
        fromDateTextView.setOnClickListener(this);

        fromTimeTextView = findViewById(R.id.fromTimeTextView);
        fromTimeTextView.setOnClickListener(this);

        toDateTextView = findViewById(R.id.toDateTextView);
        toDateTextView.setOnClickListener(this);

        toTimeTextView = findViewById(R.id.toTimeTextView);
        toTimeTextView.setOnClickListener(this);

        // initializing default dates
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        fromDateTextView.setText(dateFormat.format(calendar.getTime()));
        fromTimeTextView.setText(timeFormat.format(calendar.getTime()));

        // The shared calendar is moved to 23:59 for the to fields and keeps that value, so the
        // time dialogs built below start at 23:59 until a click reseeds them from the field text.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);

        toDateTextView.setText(dateFormat.format(calendar.getTime()));
        toTimeTextView.setText(timeFormat.format(calendar.getTime()));

        txt_stop_duration = findViewById(R.id.txt_stop_duration);

        // identify spinner control
        deviceSpinner = findViewById(R.id.deviceSpinner);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection the spinner reports replaces device with the entry at that
                // position.
                device = (Device) deviceSpinner.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // date time setter routines

        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar dateCalendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass through
                // unchanged; the time of day in this calendar is ignored because only the date is
                // formatted.
                dateCalendar.set(year, monthOfYear, dayOfMonth);
                fromDateTextView.setText(dateFormat.format(dateCalendar.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.set(year, monthOfYear, dayOfMonth);
                toDateTextView.setText(dateFormat.format(dateCalendar.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar timeCalendar = Calendar.getInstance();
                // Only hour and minute matter because timeFormat prints HH:mm; the date part of
                // this calendar is ignored.
                timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeCalendar.set(Calendar.MINUTE, minute);
                fromTimeTextView.setText(timeFormat.format(timeCalendar.getTime()));
            }

        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeCalendar.set(Calendar.MINUTE, minute);
                toTimeTextView.setText(timeFormat.format(timeCalendar.getTime()));
            }

        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        devices = Util.readObject(Device[].class, this.getApplicationContext(), "devices", null);

        // prefill devices spinner
        if (devices != null && devices.length > 0)
            deviceSpinner.setAdapter(new DeviceSpinnerAdapter(this.getApplicationContext(), devices));

        devices = Util.readObject(Device[].class, this, "devices", null);

        // use cached devices, otherwise load them from the server
        if (devices != null && devices.length > 0) {
            // setDevices replaces the adapter set just above and preselects the entry whose id
            // matches selectedDevice.
            setDevices(devices);
        } else
            getDevices();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        // A stored satellite type is shown as hybrid, the same mapping the satellite menu item
        // uses; other stored types are applied as they are.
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

        // Returning a view from getInfoWindow replaces the whole default window frame, which is
        // why getInfoContents returns null.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.marker_info_window, null);
                LinearLayout addressLinearLayout = view.findViewById(R.id.addressLinearLayout);
                LinearLayout arrivedLinearLayout = view.findViewById(R.id.arrivedLinearLayout);
                LinearLayout leftLinearLayout = view.findViewById(R.id.leftLinearLayout);
                LinearLayout durationLinearLayout = view.findViewById(R.id.durationLinearLayout);
                TextView txt_marker_address = view.findViewById(R.id.txt_marker_address);
                // Only stop markers are registered in markersList, so for the start, end and
                // moving markers this lookup yields null.
                JsonObject json = markersList.get(marker.getId());

                // address section

                if (Util.validateResponseKey(json, "address")) {
                    txt_marker_address.setText(json.get("address").getAsString());
                } else if (json != null) {
                    // With no cached address the window first opens without one; getAddress stores
                    // the fetched address into this same object and reopens the window, which then
                    // takes the branch above.
                    getAddress(marker, json, json.get("latitude").getAsString(), json.get("longitude").getAsString());
                } else {
                    addressLinearLayout.setVisibility(View.GONE);
                }

                // device name

                if (device != null)
                    ((TextView) view.findViewById(R.id.txt_marker_object)).setText(device.getName());

                // stoppage arrival time

                TextView txt_marker_came = view.findViewById(R.id.txt_marker_came);
                if (Util.validateResponseKey(json, "stop_start")) {
                    // Server timestamps in yyyy-MM-dd HH:mm:ss are shown as day, short month name,
                    // year and a 12-hour time with an AM/PM marker.
                    txt_marker_came.setText(Util.formatDate(json.get("stop_start").getAsString(),
                            "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
                } else
                    arrivedLinearLayout.setVisibility(View.GONE);

                // stoppage departure time

                TextView txt_marker_left = view.findViewById(R.id.txt_marker_left);
                if (Util.validateResponseKey(json, "stop_end")) {
                    txt_marker_left.setText(Util.formatDate(json.get("stop_end").getAsString(),
                            "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
                } else
                    leftLinearLayout.setVisibility(View.GONE);

                // stoppage duration

                TextView txt_marker_duration = view.findViewById(R.id.txt_marker_duration);
                if (Util.validateResponseKey(json, "stop_duration")) {
                    txt_marker_duration.setText(json.get("stop_duration").getAsString());
                } else
                    durationLinearLayout.setVisibility(View.GONE);

                return view;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the map page returns to the search form instead of leaving. Playback stops,
        // and clearing movedMarker and currentIndex makes the next Start play from the beginning.
        if (this.viewPager.getCurrentItem() == 1) {
            this.viewPager.setCurrentItem(0);
            txt_time.setText("");
            txt_speed.setText("0");
            mainMenu.findItem(R.id.action_map_switch).setVisible(false);
            mainMenu.findItem(R.id.action_tilt).setVisible(false);
            mainMenu.findItem(R.id.action_rotation).setVisible(false);
            setTitle("History");
            movedMarker = null;
            currentIndex = 0;
            isPlaying = false;
            map_toggle.setTag("Start");
            map_toggle.setImageResource(R.drawable.ic_play);
        } else {
            super.onBackPressed();
        }
    }

    public void getDevices() {
        // The request carries a bearer token built from the stored API key, the mobile id from
        // Util and a 0 argument whose meaning is set by AppService.
        Call<JsonObject> call = ServiceLoader.createService(AppService.class).getDevices(

                "Bearer " + Util.getApiKey(getApplicationContext()),
                Util.getMobileId(this),
                0

        );

        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {

            @Override
            protected void failure(Throwable t) {

                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject json = response.body();

            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject json = response.body();

                if (Util.validateResponseStatus(json, getApplicationContext())) {

                    // casting list of devices
                    if (Util.validateResponseKey(json, "devices")) {

                        JsonArray devicesArray = json.get("devices").getAsJsonArray();

                        // instantiating list of devices
                        devices = Util.convert(Util.json(devicesArray), Device[].class);

                        if (devices != null)
                            if (devices.length > 0)
                                setDevices(devices);
                    }
                }

            }
        });
    }

    /**
     * Preselects the spinner entry whose id equals selectedDevice's id; the loop stops at the
     * first match. With no intent device or no match, position 0 is selected and device is left
     * for the spinner listener to set.
     */
    public void setDevices(Device[] devices) {

        deviceSpinner.setAdapter(new DeviceSpinnerAdapter(getApplicationContext(), devices));

        DeviceSpinnerAdapter deviceSpinnerAdapter = (DeviceSpinnerAdapter) deviceSpinner.getAdapter();

        // set default device selection

        int pos = 0;
        for (int x = 0; x < deviceSpinnerAdapter.getCount(); x++) {

            Device device = deviceSpinnerAdapter.getItem(x);

            if (this.selectedDevice != null && device.getId() == this.selectedDevice.getId()) {
                // Assigns the intent's own object rather than the list entry; the two are matched
                // only by id.
                this.device = this.selectedDevice;
                pos = x;
                break;
            }
        }

        deviceSpinner.setSelection(pos);

    }

    /**
     * Sends the chosen range, device and stop duration; on success it fills the summary, stores
     * the route and moves to the map page, while playback itself waits for the play toggle.
     */
    public void getHistory() {

        // get date string in format yyyy-MM-dd HH:mm
        String from = fromDateTextView.getText().toString() + " " + fromTimeTextView.getText().toString();
        String to = toDateTextView.getText().toString() + " " + toTimeTextView.getText().toString();

        // The progress dialog is dismissed first in each of the three callbacks.
        showProgress("Please wait...");

        Call<JsonObject> call = ServiceLoader.createService(AppService.class).getHistory(

                "Bearer " + Util.getApiKey(getApplicationContext()),
                device.getId(),
                from,
                to,
                txt_stop_duration.getText().toString(),
                Util.getMobileId(this)

        );

        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {

            @Override
            protected void failure(Throwable t) {

                dismissProgress();
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {

                dismissProgress();

                JsonObject json = response.body();

                // An error body's message is shown when present, otherwise a fixed fallback text.
                if (json == null || json.isJsonNull() || !Util.validateResponseKey(json, "message")) {
                    Toast.makeText(DeviceHistoryActivity.this, "History not available", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT)
                            .show();

            }

            @Override
            protected void success(Response<JsonObject> response) {

                dismissProgress();

                JsonObject json = response.body();

                // A body without "route" is treated like an error: its message if any, else the
                // fallback, and the page stays on the form.
                if (json == null || json.isJsonNull() || !Util.validateResponseKey(json, "route")) {
                    if (json == null || json.isJsonNull() || !Util.validateResponseKey(json, "message")) {
                        Toast.makeText(getApplicationContext(), "History not available", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT)
                                .show();
                    return;
                }

                JsonArray route = json.get("route").getAsJsonArray();

                // check if route full of value
                if (route == null || route.isJsonNull() || route.size() <= 0) {

                    Toast.makeText(getApplicationContext(), "History not available", Toast.LENGTH_SHORT).show();

                    return;
                }

                if (Util.validateResponseKey(json, "unit_of_speed")) {
                    unit_of_speed = json.get("unit_of_speed").getAsString();
                }

                txt_unit_of_speed.setText(unit_of_speed);

                // status of stops_duration drives_duration average_speed top_speed distance

                txt_speed_avg.setText(json.get("avg_speed") + " " + unit_of_speed);
                txt_speed_top.setText(json.get("top_speed") + " " + unit_of_speed);

                // route_length is labelled in km whatever unit_of_speed says.
                txt_distance.setText(json.get("route_length") + " km");

                txt_drives_duration.setText(json.get("drives_duration").getAsString());
                txt_stops_duration.setText(json.get("stops_duration").getAsString());

                // The empty message only wakes CustomHandler, which centers on cordArray's first
                // point; the size check above guarantees that point exists.
                Message msg = new Message();

                cordArray = new JsonArray();
                cordArray = route;
                setTitle(device.getName());
                customHandler.sendMessage(msg);

                // move map to 2nd position

                viewPager.setCurrentItem(1);

                // Gauge and readouts are zeroed so the previous replay's last values do not show
                // before the new one starts.
                gauge.setValue(0);
                txt_speed.setText("0");
                txt_time.setText("");

                // The map-type, tilt and rotation items are shown only while the map page is
                // active; onBackPressed hides them again.
                mainMenu.findItem(R.id.action_map_switch).setVisible(true);
                mainMenu.findItem(R.id.action_tilt).setVisible(true);
                mainMenu.findItem(R.id.action_rotation).setVisible(true);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Everything after this draws on gMap, so a search before the map is ready is
                // refused.
                if (gMap == null) {
                    Toast.makeText(DeviceHistoryActivity.this, "Sorry Unable To Load Map on your Phone ",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // wipe everything
                gMap.clear();

                // move marker to start values

                curidx = 0;
                currentIndex = 0;
                isPlaying = false;
                movedMarker = null;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    map_toggle.setImageResource(R.drawable.ic_play);
                } else {
                    map_toggle.setImageResource(R.drawable.ic_play);
                }

                // Resetting the tag makes the next toggle press act as Start.
                map_toggle.setTag("Start");

                // History is requested only if the stop-duration check passes and a device is
                // selected; a missing device is reported by the toast below.
                boolean hasStopDuration = Util.checkTextViewMandatory(txt_stop_duration, getApplicationContext(),
                        "Please Enter Stop Duration");

                if (device == null)
                    Toast.makeText(DeviceHistoryActivity.this, "Please Select Device", Toast.LENGTH_SHORT).show();

                if (hasStopDuration && device != null) {
                    // A new map per search, so info windows look up only stop markers of the route
                    // being drawn.
                    markersList = new HashMap<String, JsonObject>();
                    getHistory();
                }
                break;
            case R.id.fromDateTextView:
                try {
                    Calendar dateCalendar = Calendar.getInstance();
                    // The dialog is seeded from the field's current text; text that does not parse
                    // leaves the dialog unopened and only logs the exception.
                    dateCalendar.setTime(dateFormat.parse(fromDateTextView.getText().toString()));
                    fromDatePickerDialog.updateDate(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                            dateCalendar.get(Calendar.DAY_OF_MONTH));
                    fromDatePickerDialog.setTitle("");
                    fromDatePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fromTimeTextView:
                try {
                    Calendar timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(timeFormat.parse(fromTimeTextView.getText().toString()));
                    fromTimePickerDialog.updateTime(timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE));
                    fromTimePickerDialog.setTitle("");
                    fromTimePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.map_toggle:

                // The tag cycles Start, Pause, Resume, Pause. Only Start and Resume call traverse,
                // and only when no segment animation is running, since its end calls traverse.
                if (v.getTag().equals("Start")) {
                    map_toggle.setTag("Pause");
                    map_toggle.setImageResource(R.drawable.ic_pause);
                    isPlaying = true;

                    if (!isAnimating)
                        traverse();

                } else if (v.getTag().equals("Pause")) {
                    // Pausing does not cancel the running segment; it finishes its animation, and
                    // the traverse call at its end returns because isPlaying is false.
                    isPlaying = false;

                    map_toggle.setTag("Resume");

                    map_toggle.setImageResource(R.drawable.ic_play);
                } else if (v.getTag().equals("Resume")) {

                    isPlaying = true;

                    map_toggle.setTag("Pause");

                    map_toggle.setImageResource(R.drawable.ic_pause);
                    if (!isAnimating)
                        traverse();

                }

                break;

            case R.id.toDateTextView:
                try {
                    Calendar dateCalendar = Calendar.getInstance();
                    dateCalendar.setTime(dateFormat.parse(toDateTextView.getText().toString()));
                    toDatePickerDialog.updateDate(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                            dateCalendar.get(Calendar.DAY_OF_MONTH));
                    toDatePickerDialog.setTitle("");
                    toDatePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.toTimeTextView:
                try {
                    Calendar timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(timeFormat.parse(toTimeTextView.getText().toString()));
                    toTimePickerDialog.updateTime(timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE));
                    toTimePickerDialog.setTitle("");
                    toTimePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Position 0 maps to the search layout and 1 to the map layout; getCount keeps the
            // position within those two.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.layout_search;
                    break;
                case 1:
                    resId = R.id.layout_map;
                    break;
            }
            return findViewById(resId);
        }
    }

    /**
     * Centers the map at zoom 13 on the route's first point; it reads cordArray and gMap directly,
     * so it must only receive messages after a non-empty route is stored and the map is ready.
     */
    class CustomHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            JsonObject firstObj = cordArray.get(0).getAsJsonObject();
            // Coordinates are read with getAsString and parsed, so both a JSON number and a
            // numeric string are accepted.
            LatLng from = new LatLng(Double.parseDouble(firstObj.get("latitude").getAsString()),
                    Double.parseDouble(firstObj.get("longitude").getAsString()));

            // zoom to the start of the route
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(from, 13));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every queued runnable and message on this handler, including the
        // next 16 ms animation frame.
        animationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Renders the drawable at its intrinsic size into a fixed 64 by 64 bitmap; anything larger is
     * cut at the edge and anything smaller leaves transparent space.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so from the map page it returns
            // to the form first.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.configure_alerts:
                Intent intent = new Intent(DeviceHistoryActivity.this, DeviceAlertActivity.class);
                // Passes the device currently selected, which is null if none was chosen.
                intent.putExtra("device", device);
                startActivity(intent);
                return true;
            case R.id.normal_map:
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The chosen type is stored so onMapReady and onCreateOptionsMenu restore it next
                // time.
                Util.setMapType(this.getApplicationContext(), GoogleMap.MAP_TYPE_NORMAL);
                item.setChecked(true);
                gMap.stopAnimation();
                return true;
            case R.id.normal_satellite:
                gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // Satellite is stored as the type but hybrid is displayed, the same mapping
                // onMapReady applies when restoring.
                Util.setMapType(this.getApplicationContext(), GoogleMap.MAP_TYPE_SATELLITE);
                item.setChecked(true);

                gMap.stopAnimation();
                return true;
            case R.id.normal_terrain:
                gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                Util.setMapType(this.getApplicationContext(), GoogleMap.MAP_TYPE_TERRAIN);
                item.setChecked(true);
                gMap.stopAnimation();
                return true;
            // rotation action
            case R.id.action_rotation:
                // The stored "bearing" flag is read by traverse only when a moving segment starts,
                // so a change takes effect from the next segment; the title names the action the
                // next tap performs.
                if (Util.readInteger(this, "bearing", 0) == 0) {
                    item.setTitle("Rotation Off");
                    Util.writeInteger(this, "bearing", 1);
                } else {
                    item.setTitle("Rotation On");
                    Util.writeInteger(this, "bearing", 0);

                }

                return true;

            case R.id.action_tilt:

                // tilting the camera
                if (Util.readInteger(this, "tilt", 0) == 0) {
                    item.setTitle("Tilt Off");
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(gMap.getCameraPosition().target)
                            .tilt(80).zoom(gMap.getCameraPosition().zoom).bearing(gMap.getCameraPosition().bearing)
                            .build();
                    gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    Util.writeInteger(this, "tilt", 1);
                } else {
                    item.setTitle("Tilt On");
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(gMap.getCameraPosition().target)
                            .tilt(0).zoom(gMap.getCameraPosition().zoom).bearing(gMap.getCameraPosition().bearing)
                            .build();
                    gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    Util.writeInteger(this, "tilt", 0);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.main, menu);
        mainMenu = menu;
        // The map-switch item stays hidden until a history loads; the switch below checks the item
        // for the stored map type, and a stored value outside these three checks none.
        menu.findItem(R.id.action_map_switch).setVisible(false);

        // map type menu state

        switch (Util.getMapType(this.getApplicationContext())) {
            case GoogleMap.MAP_TYPE_NORMAL:
                (menu.findItem(R.id.normal_map)).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                (menu.findItem(R.id.normal_satellite)).setChecked(true);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                (menu.findItem(R.id.normal_terrain)).setChecked(true);
                break;
        }

        // rotation

        MenuItem rotationMenuItem = menu.findItem(R.id.action_rotation);

        // Titles show the opposite of the stored flag as the next action, e.g. bearing 1 shows
        // "Rotation Off".
        if (Util.readInteger(this, "bearing", 0) == 1) {

            rotationMenuItem.setTitle("Rotation Off");
        } else {
            rotationMenuItem.setTitle("Rotation On");

        }

        // tilt
        MenuItem tiltMenuItem = menu.findItem(R.id.action_tilt);

        if (Util.readInteger(this, "tilt", 0) == 1) {
            tiltMenuItem.setTitle("Tilt Off");
        } else {
            tiltMenuItem.setTitle("Tilt On");

        }

        return true;

    }

    /**
     * Advances playback by one route segment per call. Point 0 gets the start marker, the last
     * point gets the end marker, and stepping stops once currentIndex reaches size()-1. A
     * moving segment starts its animation and returns, and animateMarker calls back in when it
     * finishes. Stationary points are consumed by recursing at once.
     */
    void traverse() {
        if (!isPlaying) {
            return;
        }

        if (cordArray == null || cordArray.isJsonNull())
            return;

        // At index 0 the start marker is drawn; on the call where currentIndex has reached the
        // last point the end marker is drawn and nothing else happens, because the segment branch
        // below needs a following point.
        if (this.currentIndex == 0) {
            highLightStartMarker(this.cordArray.get(0).getAsJsonObject());
        } else if (this.currentIndex == this.cordArray.size() - 1) {
            highLightEndMarker(this.cordArray.get(this.currentIndex).getAsJsonObject());
        }

        // The first call after Start places the moving marker; once it exists, later calls take
        // the segment branch.
        if (movedMarker == null) {

            // With two points or fewer no moving marker is created, so the replay draws only the
            // start marker and stays at index 0.
            if (this.cordArray.size() > 2) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The stop badge view must exist before highLightMarker runs, since that method
                // writes into markerText and renders markerView.
                markerView = inflater.inflate(R.layout.stop_marker_view, null);
                markerText = markerView.findViewById(R.id.tv_detail);

                JsonObject firstObj = this.cordArray.get(0).getAsJsonObject();

                highLightMarker(firstObj);

                movedMarker = gMap.addMarker(new MarkerOptions()
                        .position(new LatLng(firstObj.get("latitude").getAsDouble(),
                                firstObj.get("longitude").getAsDouble())).flat(true)
                        .title("title").snippet("snippet"));

                // A non-blank icon_file picks a drawable by name, sized 50 by 100 through Util;
                // otherwise Util's default "moving" icon is applied.
                if (Util.validateResponseKey(firstObj, "icon_file")
                        && firstObj.get("icon_file").getAsString().trim().length() > 0) {

                    String filename = firstObj.get("icon_file").getAsString();
                    // Strips the extension to get the drawable name, e.g. "car.png" becomes "car".
                    // A file name without a dot is kept whole.
                    String name = Util.iconName(filename);
                    movedMarker.setIcon(Util.getMarkerIconFromDrawable(this, name, 50, 100));

                } else {

                    Util.changeDefaultMarker(this, movedMarker, "moving", 50, 100);
                }

                // move camera to object follow

                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(firstObj.get("latitude").getAsDouble(),
                                firstObj.get("longitude").getAsDouble()),
                        gMap.getCameraPosition().zoom));

                // Recursing now, with movedMarker set, falls into the segment branch and starts
                // the first segment without waiting for another press.
                if (this.currentIndex < this.cordArray.size() - 1)
                    traverse();
            }

        } else {

            if (this.currentIndex < this.cordArray.size() - 1) {

                // The gauge, speed text and time for this segment's starting point are shown one
                // second after the segment begins, with dt_tracker reformatted to day, short month
                // and a 12-hour time.
                final JsonObject beginPOstion = this.cordArray.get(this.currentIndex).getAsJsonObject();

                // update speed and time display
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        gauge.setValue(beginPOstion.get("speed").getAsInt());
                        txt_speed.setText(beginPOstion.get("speed").getAsString());
                        txt_time.setText(
                                Util.formatDate(beginPOstion.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss",
                                        "dd-MMM hh:mm:ss a"));
                    }
                }, 1000);

                // A next point always exists here because currentIndex is below size()-1.
                JsonObject nextPostion = this.cordArray.get(this.currentIndex + 1).getAsJsonObject();

                LatLng beginLatLng = new LatLng(beginPOstion.get("latitude").getAsDouble(),
                        beginPOstion.get("longitude").getAsDouble());
                LatLng endLatLng = new LatLng(nextPostion.get("latitude").getAsDouble(),
                        nextPostion.get("longitude").getAsDouble());

                // check for events

                highLightMarker(nextPostion);

                // Each step adds one blue geodesic line from the current to the next point whether
                // or not the marker moves along it, so stationary stretches are drawn too.
                gMap.addPolyline(
                        new PolylineOptions().add(beginLatLng, endLatLng).width(4).color(Color.BLUE).geodesic(true));

                if (nextPostion.get("speed").getAsInt() != 0) {

                    animateMarker(beginLatLng, endLatLng);
                    // The index advances right after the animation starts; the animation already
                    // holds both end points, so the next traverse begins from the new index.
                    this.currentIndex++;

                    // angle is applied as the marker's rotation in degrees.
                    movedMarker.setRotation(Float.parseFloat(nextPostion.get("angle").getAsString()));

                    // Tilt 80 or 0 and, with rotation on, the bearing from this segment's start to
                    // its end come from the stored flags, read afresh for every segment.
                    float tilt = Util.readInteger(this, "tilt", 0) == 1 ? 80 : 0;
                    float bearing = Util.readInteger(this, "bearing", 0) == 1 ? bearingBetweenLatLngs(beginLatLng,
                            endLatLng) : 0;

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(endLatLng).bearing(bearing)
                            .zoom(gMap.getCameraPosition().zoom).tilt(tilt).build();

                    // The camera glides to the segment's end over the same routeMapperSpeed
                    // milliseconds the marker uses.
                    gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), routeMapperSpeed, null);

                } else {
                    this.currentIndex++;

                    traverse();
                }

            }

        }

    }

    /**
     * Moves movedMarker from start to end by linear interpolation on the main thread, one frame
     * about every 16 ms, for the routeMapperSpeed captured at the call; a later seek bar change
     * affects only the next segment.
     */
    public void animateMarker(final LatLng startPosition, final LatLng toPosition) {
        final Handler handler = animationHandler;
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        final long duration = routeMapperSpeed;
        // Set before the first frame so a Start or Resume pressed mid-segment does not call
        // traverse a second time.
        isAnimating = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed share of the duration; 250 ms into a 1000 ms segment gives t
                // 0.25, placing the marker a quarter of the way: lat = 0.25 * end + 0.75 * start.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startPosition.latitude;
                // movedMarker can be null after back or a new search, in which case frames keep
                // running without moving anything.
                if (movedMarker != null)
                    movedMarker.setPosition(new LatLng(lat, lng));

                // repeat till progress is complete

                if (t < 1.0) {
                    // post again 16ms later
                    handler.postDelayed(this, 16);
                } else {
                    // Cleared before calling traverse so that call, and any later toggle press,
                    // sees the animation as finished; traverse then returns at once if playback
                    // was paused.
                    isAnimating = false;
                    traverse();
                }
            }
        });
    }

    /**
     * Adds a marker only for points whose event object says "stop"; the event's own latitude and
     * longitude place it, its stop_start becomes the title, and the marker is recorded in
     * markersList so the info window can show its details.
     */
    private void highLightMarker(JsonObject json) {

        if (Util.validateResponseKey(json, "event")) {
            JsonObject event = json.get("event").getAsJsonObject();

            if (event.get("event").getAsString().equals("stop")) {

                if (Util.validateResponseKey(event, "stop_duration")) {
                    // Without stop_duration the badge keeps the text set for the previous stop.
                    markerText.setText("Stoppage " + event.get("stop_duration").getAsString());
                }

                double latitude = Double.parseDouble(event.get("latitude").getAsString());
                double longitude = Double.parseDouble(event.get("longitude").getAsString());
                LatLng point = new LatLng(latitude, longitude);
                Marker marker = gMap.addMarker(new MarkerOptions().position(point)
                        .title("Time : " + event.get("stop_start").getAsString()).icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

                // markerView is rendered to a bitmap now, so reusing the same view for the next
                // stop does not change this marker.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(this.markerView)));

                this.markersList.put(marker.getId(), event);
            }

        }
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Location.bearingTo gives the initial bearing in degrees east of true north, from -180 to
     * 180, which the camera takes as its bearing.
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);

        return beginL.bearingTo(endL);
    }

    private void highLightEndMarker(JsonObject tmp) {

        double latitude = Double.parseDouble(tmp.get("latitude").getAsString());
        double longitude = Double.parseDouble(tmp.get("longitude").getAsString());
        LatLng point = new LatLng(latitude, longitude);

        // addMarker returns the new marker, so its icon is swapped right after creation; the start
        // and end icons are both 80 by 80 through Util.
        gMap.addMarker(new MarkerOptions().position(point).title("Route End"))
                .setIcon(Util.getMarkerIconFromDrawable(this, "ic_route_end", 80, 80));

    }

    private void highLightStartMarker(JsonObject tmp) {
        double latitude = Double.parseDouble(tmp.get("latitude").getAsString());
        double longitude = Double.parseDouble(tmp.get("longitude").getAsString());
        LatLng point = new LatLng(latitude, longitude);

        // highlight first marker
        gMap.addMarker(new MarkerOptions().position(point).title("Route Start"))
                .setIcon(Util.getMarkerIconFromDrawable(this, "ic_route_start", 80, 80));

    }

    /**
     * Measures the view with no size limit (UNSPECIFIED is 0, so the whole spec means
     * unconstrained), lays it out at that size and draws it into a bitmap of exactly that size; a
     * view measuring zero in either dimension makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Fetches a street address for a stop; on success the address is added to the event JSON
     * shared with markersList and the window is reopened so the adapter shows it, and later
     * openings reuse it without another request.
     */
    public void getAddress(final Marker marker, final JsonObject json, String latitude, String longitude) {

        Call<JsonObject> call = ServiceLoader.createService(AppService.class).getAddress(

                "Bearer " + Util.getApiKey(this), latitude, longitude);

        call.enqueue(new DataCallback<JsonObject>(this, false) {

            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {

                JsonObject object = response.body();

                if (object != null && !object.isJsonNull()) {
                    Toast.makeText(DeviceHistoryActivity.this,
                            "Error: " + object.get("message").getAsString(), Toast.LENGTH_LONG)
                            .show();
                }

            }

            @Override
            protected void success(Response<JsonObject> response) {

                JsonObject object = response.body();

                if (Util.validateResponseStatus(object, DeviceHistoryActivity.this)) {

                    if (Util.validateResponseKey(object, "address")) {

                        json.addProperty("address", object.get("address").getAsString());
                        marker.showInfoWindow();
                    }
                }
            }
        });

    }

    /**
     * Maps seek bar progress p to routeMapperSpeed = 2048 - 20 * p milliseconds, e.g. 50 gives
     * 1048 ms and 100 gives 48 ms, so a higher position replays faster.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            progress = progresValue;
            routeMapperSpeed = 2048 - (progress * 20);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Recomputes from the last progress seen, the same value onProgressChanged already
            // applied.
            routeMapperSpeed = 2048 - (progress * 20);
        }

    }

}
