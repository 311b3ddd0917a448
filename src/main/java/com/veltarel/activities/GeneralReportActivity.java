/*
 * Lets the user pick a device and a date and time window, then requests a summary report for that
 * device and shows route length, top speed, stop duration and drive duration. onCreate finds the
 * views, sets the window to today 00:00 to 23:59, builds four picker dialogs whose callbacks only
 * rewrite the text views, and fills the device spinner from the cached array or through
 * getDevices. Those text views are the only store of the chosen window, and getHistory reads them
 * back when the search button is pressed. The device field holds the spinner choice, set either by
 * the selection listener or by setDevices when an entry matches the device passed in the intent.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.DeviceSpinnerAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class GeneralReportActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout linearDetail;
    TextView fromDateTextView;
    TextView fromTimeTextView;
    private DeviceHistoryActivity.ViewPagerAdapter adapter;
    private ViewPager viewPager;
    TextView toDateTextView;
    TextView toTimeTextView;
    /**
     * Shared calendar: onCreate leaves it at today 23:59, and the two date pickers and the
     * end-time picker take their first values from it, so it must be set before those dialogs are
     * built.
     */
    Calendar calendar = Calendar.getInstance();
    Button startSearch;
    /**
     * Device the report is requested for. It stays null until the spinner reports an item or
     * setDevices matches selectedDevice, and getHistory refuses to run while it is null.
     */
    Device device;
    Spinner deviceSpinner;
    Device[] devices;
    /**
     * route_length, top_speed, stop_duration and move_duration receive report results;
     * min_stop_duration is the input whose text getHistory sends as the stop duration.
     */
    TextView stop_duration, route_length, top_speed, move_duration, min_stop_duration;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Device passed under the "device" extra; setDevices preselects the spinner entry with the
     * same id. It is null when the intent has no extras.
     */
    Device selectedDevice;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_report);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedDevice = extras.getParcelable("device");

        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // These patterns fix the text held by the date and time views, which getHistory later
        // joins into the request bounds; both use the default locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm");
        linearDetail = findViewById(R.id.linearDetail);
        route_length = findViewById(R.id.txt_route_length);
        top_speed = findViewById(R.id.txt_top_speed);
        move_duration = findViewById(R.id.txt_move_duration);
        min_stop_duration = findViewById(R.id.stop_duration);
        stop_duration = findViewById(R.id.txt_stop_duration);
        fromDateTextView = findViewById(R.id.fromDateTextView);
        fromDateTextView.setOnClickListener(this);
        fromTimeTextView = findViewById(R.id.fromTimeTextView);
        fromTimeTextView.setOnClickListener(this);
        toDateTextView = findViewById(R.id.toDateTextView);
        toDateTextView.setOnClickListener(this);
        toTimeTextView = findViewById(R.id.toTimeTextView);
        toTimeTextView.setOnClickListener(this);
        startSearch = findViewById(R.id.startSearch);

        // Zeroing hour, minute and second gives the 00:00 start shown by default; milliseconds are
        // left as they are but never formatted.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        fromDateTextView.setText(dateFormat.format(calendar.getTime()));
        fromTimeTextView.setText(timeFormat.format(calendar.getTime()));
        // Same day moved to 23:59, so the default window covers the whole current day. The
        // calendar keeps this time afterwards, and the end-time picker below takes it up.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        toDateTextView.setText(dateFormat.format(calendar.getTime()));
        toTimeTextView.setText(timeFormat.format(calendar.getTime()));
        startSearch.setOnClickListener(this);
        deviceSpinner = findViewById(R.id.deviceSpinner);

        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps device in step with the spinner's current item, including the selection
                // made by setDevices.
                device = (Device) deviceSpinner.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, as Calendar.set expects. The time of day of this
                // fresh Calendar does not matter because only the date pattern is formatted.
                Calendar s = Calendar.getInstance();
                s.set(year, monthOfYear, dayOfMonth);
                fromDateTextView.setText(dateFormat.format(s.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Same as the start date: only the picked year, month and day reach the text
                // through the date pattern.
                Calendar e = Calendar.getInstance();
                e.set(year, monthOfYear, dayOfMonth);
                toDateTextView.setText(dateFormat.format(e.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Opens at 00:00, the start time shown by default.
        fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // The date part of this Calendar is today, but only HH:mm is formatted, so the
                // view gets just the picked hour and minute, for example 7 and 5 become "07:05".
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                fromTimeTextView.setText(timeFormat.format(c.getTime()));
            }
        }, 0, 0, true);
        // Opens at 23:59, because calendar was last set to that time above.
        toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                toTimeTextView.setText(timeFormat.format(c.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        // Use the cached device list if there is one, otherwise fetch it
        devices = Util.readObject(Device[].class, this, "devices", null);
        // An empty cached array counts as no cache, so the list is fetched again.
        if (devices != null && devices.length > 0) {
            setDevices(devices);
        } else {
            getDevices();
        }


    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the four window views and the search button, each of which
        // registered this activity as its listener in onCreate.
        switch (view.getId()) {
            case R.id.fromDateTextView:
                fromDatePickerDialog.show();
                break;
            case R.id.toDateTextView:
                toDatePickerDialog.show();
                break;
            case R.id.fromTimeTextView:
                fromTimePickerDialog.show();
                break;
            case R.id.toTimeTextView:
                toTimePickerDialog.show();
                break;
            case R.id.startSearch:
                getHistory();
                break;
            default:
                break;
        }
    }

    /**
     * The request needs a non-empty stop duration and a chosen device. Each bound joins date and
     * time text as "yyyy-MM-dd HH:mm", exactly as shown on screen.
     */
    public void getHistory() {
        // This local hides the stop_duration field, which is why the success callback reaches the
        // field through GeneralReportActivity.this. getText().toString() gives an empty string
        // rather than null for an empty view, so the length check is the one that matters.
        String stop_duration = min_stop_duration.getText().toString();
        if (stop_duration == null || stop_duration.length() == 0) {
            Toast.makeText(this, "Select Stop Duration", Toast.LENGTH_SHORT).show();
            return;
        }
        if (device == null) {
            Toast.makeText(this, "Please Select Device", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hides the previous results until a later success fills them in again.
        linearDetail.setVisibility(View.GONE);
        // With the defaults the bounds become "<today> 00:00" and "<today> 23:59", where <today>
        // is the yyyy-MM-dd text shown.
        String dateFrom = fromDateTextView.getText().toString() + " " + fromTimeTextView.getText().toString();
        String dateTo = toDateTextView.getText().toString() + " " + toTimeTextView.getText().toString();
        showProgress("Please wait...");
        AppService apiService = ServiceLoader.createService(AppService.class);
        // Arguments in order: bearer header from the stored API key, device id, the two bounds,
        // the stop duration text and the mobile id.
        Call<JsonObject> call = apiService.getHistory("Bearer " + Util.getApiKey(this), device.getId(), dateFrom, dateTo, stop_duration, Util.getMobileId(this));
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();
                JsonObject object = response.body();
                if (object == null || object.isJsonNull() || !Util.validateResponseKey(object, "message")) {
                    Toast.makeText(GeneralReportActivity.this, "History not available", Toast.LENGTH_SHORT).show();
                    return;
                }
                String message = object.get("message").getAsString();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void failure(Throwable t) {
                // Only closes the progress dialog; no toast is shown in this case.
                dismissProgress();
                String s = t.getMessage();

            }

            @Override
            protected void success(Response<JsonObject> response) {
                dismissProgress();
                JsonObject object = response.body();
                // A status of 0 marks a report the server declined, and its message is shown. Any
                // other status, or a body without a status key, goes to the result branch.
                if (Util.validateResponseKey(object, "status") && object.get("status").getAsInt() == 0) {
                    if (object == null || object.isJsonNull() || !Util.validateResponseKey(object, "message")) {
                        Toast.makeText(getApplicationContext(), "History not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String message = object.get("message").getAsString();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    linearDetail.setVisibility(View.VISIBLE);
                    // Each value is copied only when validateResponseKey accepts its key, so a
                    // missing key leaves that view with its earlier text.
                    if (Util.validateResponseKey(object, "route_length")) {
                        route_length.setText(object.get("route_length").getAsString());
                    }
                    if (Util.validateResponseKey(object, "top_speed")) {
                        top_speed.setText(object.get("top_speed").getAsString());
                    }
                    if (Util.validateResponseKey(object, "stops_duration")) {
                        GeneralReportActivity.this.stop_duration.setText(object.get("stops_duration").getAsString());
                    }
                    if (Util.validateResponseKey(object, "drives_duration")) {
                        move_duration.setText(object.get("drives_duration").getAsString());
                    }


                }

            }
        });
    }

    /**
     * Fetches the device list and passes it to setDevices. Both failure callbacks only close the
     * progress dialog, so the spinner stays without items.
     */
    public void getDevices() {

        showProgress("Please wait...");
        AppService apiService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = apiService.getDevices("Bearer " + Util.getApiKey(this.getApplicationContext()), Util.getMobileId(this), 0);
        call.enqueue(new DataCallback<JsonObject>(this.getApplicationContext(), true, false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();
                JsonObject object = response.body();
            }

            @Override
            protected void failure(Throwable t) {
                dismissProgress();
                String s = t.getMessage();
            }

            @Override
            protected void success(Response<JsonObject> response) {

                dismissProgress();
                JsonObject object = response.body();
                // The devices field is replaced only when the status check passes and a "devices"
                // array is present; the spinner is refilled only when that array converts to a
                // non-empty list.
                if (Util.validateResponseStatus(object, getApplicationContext())) {
                    if (Util.validateResponseKey(object, "devices")) {
                        JsonArray jsonArray = object.get("devices").getAsJsonArray();
                        devices = Util.convert(Util.json(jsonArray), Device[].class);
                        if (devices != null && devices.length > 0) {
                            setDevices(devices);
                        }

                    }

                }
            }
        });
    }

    /**
     * Installs a new adapter and preselects the entry whose id equals selectedDevice's, falling
     * back to position 0 when there is no extra device or no match. For ids 4, 7, 9 and a selected
     * id of 7, selected becomes 1.
     */
    public void setDevices(Device[] devices) {

        deviceSpinner.setAdapter(new DeviceSpinnerAdapter(this.getApplicationContext(), devices));
        DeviceSpinnerAdapter customSpinnerAdapter = (DeviceSpinnerAdapter) deviceSpinner.getAdapter();
        int selected = 0;
        for (int position = 0; position < customSpinnerAdapter.getCount(); position++) {
            Device spinnerDevice = customSpinnerAdapter.getItem(position);
            if (selectedDevice != null && spinnerDevice.getId() == selectedDevice.getId()) {
                selected = position;
                // Setting device here, on a match, lets a search run even before the spinner
                // listener fires.
                device = selectedDevice;
                break;
            }
        }

        deviceSpinner.setSelection(selected);
    }
}
