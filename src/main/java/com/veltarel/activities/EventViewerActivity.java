/*
 * Lets the user pick a device and a date and time range, then requests a stoppage, overspeed or
 * trip summary report and opens the list screen with the rows that come back. The "type" intent
 * extra decides which fields onCreate shows and which API call and response key getReport uses.
 * Devices come from a local cache read with Util.readObject or, when that is empty, from
 * getDevices over the network. Both paths end in setDevices, which fills the spinner; its
 * selection callback sets the device field that getReport sends. Results reach
 * EventViewerListActivity through its static eventInfoList field, which is assigned just before
 * startActivity.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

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

public class EventViewerActivity extends BaseActivity implements View.OnClickListener
{

    Button startSearch;
    Call<JsonObject> reportCall;
    /**
     * Device list from the cache or the network; it stays null until one of them supplies it.
     */
    Device devices[];
    Spinner deviceSpinner;
    /**
     * device is the spinner's current choice, sent with the report request and forwarded to the
     * list screen; selectedDevice comes from the intent and is only used to preselect a spinner
     * row.
     */
    Device device,selectedDevice;
    TextView startDateTextView, startTimeTextView, endDateTextView, endTimeTextView, txtstoppage, txtOverspeed, txtDurationLabel;
    LinearLayout overspeedlabel, durationlabel;
    private DatePickerDialog startDatePickerDialog, endDatePickerDialog;
    private TimePickerDialog startTimePickerDialog, endTimePickerDialog;
    private SimpleDateFormat dateFormat, timeFormat;
    /**
     * Set from the intent and compared against "stoppage", "overspeed" and "trip summary" both
     * when the layout is set up and when a report is requested.
     */
    String type = "";
    /**
     * Shared by the default text and the picker defaults: onCreate leaves it at today 23:59, so
     * the date pickers open on today and the end time picker opens at 23:59.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Name of the JSON array expected in the report response; getReport sets it for each type and
     * the success callback reads it.
     */
    String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_event_viewer);

        // May be null, in which case setDevices preselects the first row.
        selectedDevice = getIntent().getExtras().getParcelable("device");

        // The extra must be present, because type.equals is called on it directly below.
        type = getIntent().getStringExtra("type");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm");

        txtstoppage = findViewById(R.id.txtstoppage);
        txtDurationLabel = findViewById(R.id.txt_duration_label);
        overspeedlabel = findViewById(R.id.overspeedlabel);
        durationlabel = findViewById(R.id.durationlabel);
        txtOverspeed = findViewById(R.id.txtoverspeed);

        // For overspeed reports the overspeed input and its label become visible, and the duration
        // label is changed to minutes.
        if (type.equals("overspeed")) {
            txtOverspeed.setVisibility(View.VISIBLE);
            overspeedlabel.setVisibility(View.VISIBLE);
            txtDurationLabel.setText("Time Duration (mins)");
        }

        // Stoppage and trip summary reports stretch the duration row to full width and prefill a
        // duration of 10.
        if (type.equals("stoppage") || type.equals("trip summary")) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            durationlabel.setLayoutParams(params);
            txtstoppage.setText("10");
        }


        deviceSpinner = findViewById(R.id.deviceSpinner);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                device = (Device) deviceSpinner.getItemAtPosition(position);

                // Takes the device's overspeed_at when it holds non-blank text and otherwise uses
                // "60"; for example a value of "  " becomes "60".
                txtOverspeed.setText(device.getOverspeed_at() != null && device.getOverspeed_at().trim().length() > 0 ?
                        device.getOverspeed_at() : "60");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startDateTextView = findViewById(R.id.startDateTextView);
        startDateTextView.setOnClickListener(this);

        startTimeTextView = findViewById(R.id.startTimeTextView);
        startTimeTextView.setOnClickListener(this);

        endDateTextView = findViewById(R.id.endDateTextView);
        endDateTextView.setOnClickListener(this);

        endTimeTextView = findViewById(R.id.endTimeTextView);
        endTimeTextView.setOnClickListener(this);


        startSearch = findViewById(R.id.startSearch);

        // The default range is today 00:00 to today 23:59. The start values are formatted first
        // because the same calendar is then moved to 23:59, and that later state is what the end
        // pickers read.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDateTextView.setText(dateFormat.format(calendar.getTime()));
        startTimeTextView.setText(timeFormat.format(calendar.getTime()));

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        endDateTextView.setText(dateFormat.format(calendar.getTime()));
        endTimeTextView.setText(timeFormat.format(calendar.getTime()));

        startSearch.setOnClickListener(this);


        // Opens on the calendar's date, which is today.
        startDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar newDate = Calendar.getInstance();
                // Only the date part is set and formatted, so the current time that
                // Calendar.getInstance leaves in newDate does not matter.
                newDate.set(year, monthOfYear, dayOfMonth);
                startDateTextView.setText(dateFormat.format(newDate.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));


        endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                endDateTextView.setText(dateFormat.format(newDate.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));


        // Opens at 00:00, the start time shown by default.
        startTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newDate = Calendar.getInstance();
                // Only hour and minute are formatted, so the date part of newDate has no effect.
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                startTimeTextView.setText(timeFormat.format(newDate.getTime()));
            }

        }, 0, 0,
                true);


        // Defaults to the 23:59 left in calendar above.
        endTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                endTimeTextView.setText(timeFormat.format(newDate.getTime()));
            }

        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                true);

        // A null default lets an absent or empty cache fall through to the network request.
        devices = Util.readObject(Device[].class, this, "devices", null);

        if (devices != null && devices.length > 0)
            setDevices(devices);
        else
            getDevices();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.endDateTextView:
                endDatePickerDialog.show();
                break;
            case R.id.endTimeTextView:
                endTimePickerDialog.show();
                break;
            case R.id.startDateTextView:
                startDatePickerDialog.show();
                break;

            case R.id.startTimeTextView:
                startTimePickerDialog.show();
                break;

            case R.id.startSearch:
                // Overspeed is checked only after the duration check passes. txtOverspeed is
                // checked for every report type, and the spinner listener fills it for each device
                // with "60" as the fallback.
                boolean success = Util.checkTextViewMandatory(txtstoppage, getApplicationContext(), "Please Enter Duration");
                if (success)
                    success = Util.checkTextViewMandatory(txtOverspeed, getApplicationContext(), "Please Enter Overspeed");
                if (success) {
                    getReport();
                }
                break;

        }

    }


    /**
     * Sends the four text fields exactly as shown, in yyyy-MM-dd and HH:mm form, for the device
     * chosen in the spinner, so a device must already be selected.
     */
    public void getReport() {

        String stDate = startDateTextView.getText().toString();
        String stTime = startTimeTextView.getText().toString();
        String endDate = endDateTextView.getText().toString();
        String endTime = endTimeTextView.getText().toString();

        showProgress("Please wait...");

        AppService apiService = ServiceLoader.createService(AppService.class);

        // Stoppage reports expect "stoppages". Overspeed reports also send the overspeed value and
        // expect "overSpeeds". Trip summary reuses the stoppage request with the report type
        // "drives" and expects "drives".
        if (type.equals("stoppage")) {
            key = "stoppages";
            reportCall = apiService.getStoppageReport("Bearer " + Util.getApiKey(getApplicationContext()),
                    type,
                    device.getId(),                    // device id
                    stDate, stTime, endDate, endTime, txtstoppage.getText().toString(), Util.getMobileId(EventViewerActivity.this));

        } else if (type.equals("overspeed")) {
            key = "overSpeeds";
            reportCall = apiService.getOverSpeedReport("Bearer " + Util.getApiKey(getApplicationContext()),
                    type,
                    device.getId(),      // device id
                    stDate, stTime, endDate, endTime, txtstoppage.getText().toString(), txtOverspeed.getText().toString(), Util.getMobileId(EventViewerActivity.this));
        } else if (type.equals("trip summary")) {
            key = "drives";
            reportCall = apiService.getStoppageReport("Bearer " + Util.getApiKey(getApplicationContext()),
                    "drives",
                    device.getId(),                    // device id
                    stDate, stTime, endDate, endTime, txtstoppage.getText().toString(), Util.getMobileId(EventViewerActivity.this));

        }


        // Each search replaces reportCall with a new call, and this callback answers for that
        // call.
        reportCall.enqueue(new DataCallback<JsonObject>(EventViewerActivity.this, true, false) {
            @Override
            protected void failure(Throwable t) {

                // When the network call fails, the progress indicator is dismissed and no message
                // is shown.
                dismissProgress();
                String msg = t.getMessage();

            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // An error response shows the server's "message" as a toast when there is one; a
                // null body or a missing key ends silently.
                dismissProgress();
                JsonObject object = response.body();
                if (object == null || object.isJsonNull())
                    return;
                if (!Util.validateResponseKey(object, "message")) return;
                String error = object.get("message").getAsString();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void success(Response<JsonObject> response) {

                dismissProgress();

                JsonObject object = response.body();
                // A bad status or a missing array key shows the server message when there is one,
                // and "Data not found" otherwise.
                if (!Util.validateResponseStatus(object, EventViewerActivity.this) ||
                        !Util.validateResponseKey(object, key)) {
                    if (object == null || object.isJsonNull() || !Util.validateResponseKey(object, "message")) {
                        Toast.makeText(EventViewerActivity.this,
                                "Data not found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    return;

                } else {

                    JsonArray rows = object.get(key).getAsJsonArray();

                    // An empty array shows "Data not found" and the list screen is not opened.
                    if (rows == null || rows.isJsonNull() || rows.size() <= 0) {
                        Toast.makeText(EventViewerActivity.this,
                                "Data not found", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(EventViewerActivity.this, EventViewerListActivity.class);

                    // The rows go through a static field rather than the intent, so this must be
                    // set before startActivity; the list screen reads it in its onCreate.
                    EventViewerListActivity.eventInfoList = rows;

                    intent.putExtra("type", type);
                    // The list screen uses this device for the title and fallback address in its
                    // map info window.
                    intent.putExtra("device",device);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Fetches the device list when the cache gave nothing and hands a non-empty result to
     * setDevices.
     */
    public void getDevices() {

        showProgress("Please Wait..");

        AppService service = ServiceLoader.createService(AppService.class);

        Call<JsonObject> call = service.getDevices("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(EventViewerActivity.this), 0);

        // Uses the application context here, where getReport passes the activity.
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void failure(Throwable t) {
                dismissProgress();
                String msg = t.getMessage();

            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // Both failure paths only dismiss progress, so the spinner stays empty.
                dismissProgress();
                JsonObject object = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                dismissProgress();
                JsonObject object = response.body();
                // A bad status or a missing "devices" key returns without any message.
                if (!Util.validateResponseStatus(object, getApplicationContext()) ||
                        !Util.validateResponseKey(object, "devices")) return;
                JsonArray devicesArray = object.get("devices").getAsJsonArray();
                devices = Util.convert(Util.json(devicesArray), Device[].class);

                if (devices != null && devices.length > 0) {
                    setDevices(devices);
                }
            }
        });
    }

    /**
     * Fills the spinner and selects the row whose id matches selectedDevice. For example, if that
     * id sits at position 3, index becomes 3; if nothing matches, or selectedDevice is null, row 0
     * is selected.
     */
    public void setDevices(Device devices[]) {
        deviceSpinner.setAdapter(new DeviceSpinnerAdapter(getApplicationContext(), devices));
        DeviceSpinnerAdapter deviceSpinnerAdapter = (DeviceSpinnerAdapter) deviceSpinner.getAdapter();
        int index = 0;
        for (int i = 0; i < deviceSpinnerAdapter.getCount(); i++) {
            Device device = deviceSpinnerAdapter.getItem(i);
            if(selectedDevice != null && device.getId() == selectedDevice.getId()) {
                // Stores the intent's instance, not the adapter item, although the selection
                // callback will replace it with the adapter item.
                this.device = selectedDevice;
                index = i;
                break;
            }
        }
        // Selecting a row triggers onItemSelected, which sets device and fills the overspeed
        // field.
        deviceSpinner.setSelection(index);
    }
}
