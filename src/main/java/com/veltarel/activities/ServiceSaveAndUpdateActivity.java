/*
 * Edits one maintenance service for a device, either creating a new one or changing one passed in
 * through the intent. The interval type decides the mode. In time mode the last service is a
 * yyyy-MM-dd date picked from a dialog, and the next service is that date plus the interval in
 * days, months or years. In odometer mode both are plain numbers and the next service is their
 * sum. Text watchers and spinner listeners call changeType and calculateNextService, and the
 * update flag silences them while onPostCreate fills the form from the stored service.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.R;
import com.veltarel.adapter.CommonAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.common.Utility.Utility;
import com.veltarel.model.Device;
import com.veltarel.model.Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceSaveAndUpdateActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    Button btnsave;
    Spinner intervalTypeSpinner, intervalUnitSpinner;
    LinearLayout unitLayout;
    EditText txt_service_name, txt_interval, txt_last_service, txt_remind;
    TextView txt_next_service;
    SwitchCompat switch_active;
    /**
     * Today's date with the time of day cleared to midnight; it is the default last-service date
     * and the date the picker opens on.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * The single pattern used to write the last-service field, to parse it back and to format the
     * computed next-service date.
     */
    private SimpleDateFormat dateFormat;
    private DatePickerDialog lastServicetDatePickerDialog;

    Device device;
    /**
     * The selected spinner labels, compared case-insensitively elsewhere. Odometer mode sets
     * interval_unit to "odo" directly, and both stay null until a spinner reports a selection.
     */
    String interval_type, interval_unit;

    /**
     * True while the form shows a stored service, so every watcher and spinner listener skips
     * recalculation and filling the fields doesn't overwrite the stored next-service value;
     * onUserInteraction clears it.
     */
    boolean update;

    /**
     * The service being edited, or null when creating; when set, its id and due flag are sent back
     * on save.
     */
    Service updateService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_save_and_update);
        update = getIntent().getBooleanExtra("update", false);

        Bundle extras = getIntent().getExtras();
        // The device extra is required, because its id is sent with every save.
        device = extras.getParcelable("device");
        updateService = extras.getParcelable("service");

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        switch_active = findViewById(R.id.switch_active);
        txt_last_service = findViewById(R.id.txt_last_service);

        txt_last_service.setOnFocusChangeListener(this);
        // A tap on the field that already has focus opens the picker again.
        txt_last_service.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onFocusChange(view, true);
            }
        });

        // Filled before the watcher below is attached, so this first date doesn't trigger
        // calculateNextService while interval_type is still null.
        txt_last_service.setText(dateFormat.format(calendar.getTime()));

        txt_last_service.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any change to the last-service text, whether typed or picked, recomputes the next
            // service unless a stored service is being shown.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!update) {
                        calculateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        lastServicetDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as Calendar expects, and only the date part
                // reaches the field because dateFormat has no time fields. Setting the text fires
                // the watcher above, which recomputes the next service.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                txt_last_service.setText(dateFormat.format(c.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        unitLayout = findViewById(R.id.unitLayout);
        txt_service_name = findViewById(R.id.txt_service_name);
        txt_interval = findViewById(R.id.txt_interval);
        // The default interval of 1 is set before its watcher exists, for the same reason as the
        // last-service field.
        txt_interval.setText("1");

        txt_interval.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!update) {
                        calculateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        txt_next_service = findViewById(R.id.txt_next_service);
        txt_remind = findViewById(R.id.txt_remind);


        btnsave = findViewById(R.id.btnsave);
        if (update) btnsave.setText("Update");
        // The default reminder margin for time mode; changeType resets it to 10 or 100 whenever
        // the type changes.
        txt_remind.setText("10");
        btnsave.setOnClickListener(this);

        intervalTypeSpinner = findViewById(R.id.interval_type_spinner);
        intervalTypeSpinner.setAdapter(new CommonAdapter(this, getResources().getStringArray(R.array.interval_type_array)));


        intervalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // interval_type holds the label text; changeType then switches the form's mode and
                // recomputes the next service.
                interval_type = (String) parent.getItemAtPosition(pos);
                try {
                    if (!update){
                        changeType(interval_type);}
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        intervalUnitSpinner = findViewById(R.id.interval_unit_spiner);
        intervalUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // In time mode this label is what getAddStringDate and the save mapping compare
                // against.
                interval_unit = (String) parent.getItemAtPosition(pos);
                try {
                    if (!update){
                        calculateNextService();}
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Android calls this on any touch, key or trackball event in the activity, so once the user
     * first interacts with an edit form, later edits recompute the next service as they do in
     * create mode.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        update = false;
    }

    /**
     * onPostCreate runs after onCreate has found every view and attached every listener, so
     * updateView can fill and select them; the update flag is still true here, which keeps those
     * fills from recalculating.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (update) {
            updateView();
        }
    }

    public void moveToList() {
        Intent intent = new Intent(this, ServiceSaveAndUpdateActivity.class);
        startActivity(intent);
    }

    public void onClick(View view) {
        int id = view.getId();
        // The checks run in order and only the first empty field is reported; the service name is
        // not checked.
        if (txt_last_service.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please enter last service", Toast.LENGTH_SHORT).show();
        } else if (txt_interval.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please enter interval", Toast.LENGTH_SHORT).show();
        } else if (txt_remind.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please enter remind me", Toast.LENGTH_SHORT).show();
        } else {
            // Stored units are "days", "months", "years" or "odo". A label matching none of these,
            // or no selection, leaves unit null.
            String unit = null;
            if (id == R.id.btnsave) {
                if (interval_unit != null) {
                    if (interval_unit.toLowerCase().equals("day(s)")) {
                        unit = "days";
                    } else if (interval_unit != null && interval_unit.toLowerCase().equals("month(s)")) {
                        unit = "months";
                    } else if (interval_unit != null && interval_unit.toLowerCase().equals("year(s)")) {
                        unit = "years";
                    } else if (interval_unit != null && interval_unit.toLowerCase().equals("odo")) {
                        unit = "odo";
                    }
                }
                int active = switch_active.isChecked() ? 1 : 0;

                // 0 is sent when creating; when editing, the stored id and is_due go back
                // unchanged.
                int service_id = 0;
                int is_due = 0;
                if (updateService != null) {
                    service_id = updateService.getId();
                    is_due = updateService.getIs_due();
                }

                Utility.saveAndUpdateService(this, service_id, txt_service_name.getText().toString(), this.device.getId(), txt_interval.getText().toString(), interval_type, unit, txt_last_service.getText().toString(), txt_remind.getText().toString(), active, is_due);

                // After creating, the screen closes; after editing, it stays open.
                if (updateService == null) {
                    finish();
                }
            }
        }
    }

    /**
     * Parses text with dateFormat, moves it forward by interval in the unit named by
     * interval_unit, then formats the result. It returns an empty string when no unit is selected
     * or the unit is "odo" or unknown, and an unparseable date throws ParseException. For example,
     * interval 3 with Month(s) moves the month forward by three; Calendar clamps the day when the
     * target month is shorter, so the 31st plus one month can become the 30th.
     */
    public String getAddStringDate(String text, int interval) throws ParseException {
        Date txtDate;
        String new_Date = "";
        if (interval_unit != null) {
            txtDate = dateFormat.parse(text);
            Calendar c = Calendar.getInstance();
            c.setTime(txtDate);
            if (interval_unit.toLowerCase().equals("year(s)")) {
                c.add(Calendar.YEAR, interval);
                new_Date = dateFormat.format(c.getTime());
            } else if (interval_unit.toLowerCase().equals("month(s)")) {
                c.add(Calendar.MONTH, interval);
                new_Date = dateFormat.format(c.getTime());
            } else if (interval_unit.toLowerCase().equals("day(s)")) {
                // Adds whole days, carrying across month and year ends.
                c.add(Calendar.DAY_OF_YEAR, interval);
                new_Date = dateFormat.format(c.getTime());
            }
        }
        return new_Date;
    }

    /**
     * Switches the form between date-based and number-based last-service input. Time mode hides
     * the keyboard for the field on API 21 and up, because the date comes from the picker, resets
     * the field to today, and offers the unit list with a reminder of 10. Any other type clears
     * the field so a reading can be typed, empties the unit list, fixes the unit to "odo" and sets
     * the reminder to 100. Both branches end by recomputing the next service.
     */
    public void changeType(String type) throws ParseException {
        if (type.toLowerCase().equals("time")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                txt_last_service.setShowSoftInputOnFocus(false);
            }
            txt_last_service.setText(dateFormat.format(calendar.getTime()));
            intervalUnitSpinner.setAdapter(new CommonAdapter(this, getResources().getStringArray(R.array.interval_unit_array)));
            txt_remind.setText("10");
            unitLayout.setVisibility(View.VISIBLE);
        } else {
            // Clearing the field fires its watcher; interval_type already holds the new type, so
            // the blank reading is counted as 0.
            txt_last_service.setText("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                txt_last_service.setShowSoftInputOnFocus(true);
            }
            // With no items, the unit listener never writes interval_unit, so the "odo" set next
            // stays in place.
            intervalUnitSpinner.setAdapter(new CommonAdapter(this, new String[0]));
            interval_unit = "odo";
            txt_remind.setText("100");
            unitLayout.setVisibility(View.GONE);
        }
        calculateNextService();
    }

    /**
     * In time mode this adds the interval to the last-service date through getAddStringDate.
     * Otherwise it adds the interval to the last reading, so a last reading of 15000 and an
     * interval of 5000 show 20000. Blank fields count as 0, so a blank interval in time mode shows
     * the last date unchanged.
     */
    public void calculateNextService() throws ParseException {
        String nextService;
        // interval_type must already be set, either by the type spinner or by updateView.
        if (interval_type.toLowerCase().equals("time")) {
            int interval = 0;
            if (txt_interval.getText().toString().trim().length() > 0) {
                interval = Integer.valueOf(txt_interval.getText().toString());
            }
            nextService = getAddStringDate(txt_last_service.getText().toString(), interval);
            txt_next_service.setText(nextService);
        } else {
            int lastService = 0;
            if (txt_last_service.getText().toString().trim().length() > 0) {
                lastService = Integer.valueOf(txt_last_service.getText().toString());
            }
            int interval = 0;
            if (txt_interval.getText().toString().trim().length() > 0) {
                interval = Integer.valueOf(txt_interval.getText().toString());
            }
            nextService = Integer.toString(lastService + interval);
            txt_next_service.setText(nextService);
        }
    }

    /**
     * The picker opens only in time mode when the field gains focus, or is tapped while it has it;
     * in odometer mode the field takes keyboard input.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.txt_last_service) {
            if (interval_type.toLowerCase().equals("time")) {
                if (hasFocus) this.lastServicetDatePickerDialog.show();
            }
        }
    }

    /**
     * Copies the stored service into the form. The stored types "time" and "odometer" and the
     * units "days", "months" and "years" are lowercase codes that getIndex maps to the spinners'
     * display labels. The unit adapter is set before a unit is selected, so the index refers to
     * the right list. Last and next service are copied as stored rather than recomputed.
     */
    public void updateView() {

        switch_active.setChecked(updateService.getIs_active() == 1);

        txt_service_name.setText(updateService.getName());
        txt_interval.setText(Integer.toString(updateService.getInterval()));
        if (updateService.getInterval_type() != null) {
            interval_type = updateService.getInterval_type();
            if (updateService.getInterval_type().equals("time")) {
                intervalTypeSpinner.setSelection(getIndex(intervalTypeSpinner, "Time"));
                intervalUnitSpinner.setAdapter(new CommonAdapter(this, getResources().getStringArray(R.array.interval_unit_array)));
                unitLayout.setVisibility(View.VISIBLE);
            } else if (updateService.getInterval_type().equals("odometer")) {
                intervalTypeSpinner.setSelection(getIndex(intervalTypeSpinner, "Odometer"));
                intervalUnitSpinner.setAdapter(new CommonAdapter(this, new String[0]));
                unitLayout.setVisibility(View.GONE);
            }
        }
        if (updateService.getInterval_unit() != null) {
            if (updateService.getInterval_unit().equals("months")) {
                interval_unit = updateService.getInterval_unit();
                intervalUnitSpinner.setSelection(getIndex(intervalUnitSpinner, "Month(s)"));
            } else if (updateService.getInterval_unit().equals("years")) {
                interval_unit = updateService.getInterval_unit();
                intervalUnitSpinner.setSelection(getIndex(intervalUnitSpinner, "Year(s)"));
            } else if (updateService.getInterval_unit().equals("days")) {
                interval_unit = updateService.getInterval_unit();
                intervalUnitSpinner.setSelection(getIndex(intervalUnitSpinner, "Day(s)"));
            }else if (updateService.getInterval_unit().equals("odo")) {
                // Odometer services have no unit item to select, so only the field is set.
                interval_unit = "odo";
            }
        }

        txt_next_service.setText(updateService.getNext_service_at());
        txt_last_service.setText(updateService.getLast_service_at());
        txt_remind.setText(Integer.toString(updateService.getTrigger_margin()));
    }

    /**
     * Returns the position of the first item whose text equals myString ignoring case, or 0 when
     * none does, so an unknown label falls back to the first item.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
