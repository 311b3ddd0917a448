/*
 * Shows the home dashboard: a pie chart of counts plus four tiles that open the messages, device
 * list, tracking history and settings screens. onCreate configures the chart, legend and tile
 * listeners once and calls Util.updateDeviceInfo. Each onResume shows or dismisses the
 * notification-settings dialog, depending on whether notifications are enabled, and then fetches
 * the dashboard. A successful reply's summary object goes to setData, which turns every count
 * except the total into a slice and redraws the chart.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.helper.DialogAppNotificationSettings;
import com.veltarel.util.Util;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linear_notifications;
    private LinearLayout linear_my_devices;
    private LinearLayout linear_live_tracking;
    private LinearLayout linear_settings;
    private PieChart mChart;
    /**
     * Built together with the activity and reused by every onResume, which shows or dismisses it.
     */
    DialogAppNotificationSettings nDialog = new DialogAppNotificationSettings(this);

    /**
     * Slice colors in order: green, amber, red. setData appends holo blue as a fourth.
     */
    public static final int[] MATERIAL_COLORS = {
        ColorTemplate.rgb("#9bc63c"),
        ColorTemplate.rgb("#ffbf00"),
        ColorTemplate.rgb("#ff0000")
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mChart = findViewById(R.id.chart1);
        mChart.getDescription().setEnabled(false);
        // Extra space added left, top, right and bottom around the pie.
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(false);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // add a selection listener
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Tapping a slice toasts its label and rounded count, e.g. a value of 6.0 shows
                // the label followed by " : 6".
                PieEntry entry = (PieEntry) e;
                Toast.makeText(MainActivity.this, entry.getLabel() + " : " + String.valueOf(Math.round(entry.getY())),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
        mChart.setSelected(true);
        // Animates the chart in over 1400 ms with an ease-in-out curve.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // Labels stay off the slices. The legend below the chart names them and wraps onto more
        // lines when needed.
        mChart.setDrawEntryLabels(false);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setYEntrySpace(10f);
        l.setWordWrapEnabled(true);
        mChart.getLegend().setWordWrapEnabled(true);

        linear_notifications = findViewById(R.id.linear_notifications);
        linear_notifications.setOnClickListener(this);

        linear_my_devices = findViewById(R.id.linear_my_devices);
        linear_my_devices.setOnClickListener(this);

        linear_live_tracking = findViewById(R.id.linear_live_tracking);
        linear_live_tracking.setOnClickListener(this);

        linear_settings = findViewById(R.id.linear_settings);
        linear_settings.setOnClickListener(this);
        // Sent once per creation of the screen, not on every resume.
        Util.updateDeviceInfo(this, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so coming back from system settings with notifications now on
        // closes the dialog.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if(!areNotificationsEnabled) {
            if(nDialog != null &&!nDialog.isShowing()) {
                nDialog.showDialog();
            }
        } else {
            if(nDialog != null) {
                nDialog.dismissDialog();
            }
        }
        // Fetched on every resume, so the chart refreshes whenever the screen comes back.
        getDashboard();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.linear_notifications:
                intent = new Intent(this, MessageActivity.class);
                break;
            case R.id.linear_my_devices:
                // The stored is_detail flag, 0 when never written, opens the detail list for 1 and
                // the plain list for any other value.
                int is_Detail = Util.readInteger(this, "is_detail", 0);
                if(is_Detail == 1) {
                    intent = new Intent(this, MyDeviceListDetailActivity.class);
                } else {
                    intent = new Intent(this, MyDeviceListActivity.class);
                }
                break;
            case R.id.linear_live_tracking:
                intent = new Intent(this, DeviceHistoryActivity.class);
                break;
            case R.id.linear_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
        }
        // A view without a matching case leaves intent null and starts nothing.
        if(intent != null) {
            startActivity(intent);
        }
    }


    public void getDashboard() {
        AppService apiService = ServiceLoader.createService(AppService.class);
        // The stored API key goes in a Bearer authorization value, along with the device id.
        Call<JsonObject> call = apiService.getDashboard("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(this));
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true,false) {
            protected void success(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                if(Util.validateResponseStatus(jsonResponse, getApplicationContext())) {
                    if(Util.validateResponseKey(jsonResponse, "summary")) {
                        JsonObject summary = jsonResponse.get("summary").getAsJsonObject();
                        // The chart changes only for a valid status that carries a summary. Error
                        // responses and network failures leave it as it was.
                        setData(summary);
                    }
                }
            }

            protected void failure(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();

            }
            protected void failure(Throwable t) {
                t.getMessage();
            }
        });
    }

    /**
     * Every summary key except "total" (in any case) becomes one slice, in the object's order,
     * labelled through Util.toCamelCase. Each value must read as a whole number. For example,
     * {"total":"10","online":"6","offline":"4"} gives slices of 6 and 4, while a value of "4.5"
     * makes parseInt throw.
     */
    private void setData(JsonObject jsonObj) {
        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
            if(!entry.getKey().equalsIgnoreCase("total")) {
                int intVal = Integer.parseInt(entry.getValue().getAsString());
                yVals1.add(new PieEntry(intVal, Util.toCamelCase(entry.getKey().toString())));
            }
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setValueFormatter(new DecimalRemover());

        ArrayList<Integer> colors = new ArrayList<>();
        // Four colors in all; MPAndroidChart cycles back to the first when there are more slices
        // than colors.
        for (int c : MATERIAL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);

        data.setValueTextSize(14f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }
    /**
     * Formats slice values as whole numbers with grouping, e.g. 1234.0 becomes "1,234" in a locale
     * that groups with commas. DecimalFormat rounds half-even, so 2.5 shows as "2".
     */
    public class DecimalRemover implements IValueFormatter {

        protected DecimalFormat mFormat;
        /**
         * Holds only the most recent result; each call overwrites it.
         */
        String formatted;

        public DecimalRemover() {
            mFormat = new DecimalFormat("###,###,###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            formatted = mFormat.format(value);
            return formatted;
        }
    }
}
