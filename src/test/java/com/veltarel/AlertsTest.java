/*
 * Drives one vehicle's alert settings end to end. pickVehicle signs in, opens the
 * alert-configuration list from the main menu, narrows it with the toolbar search to one vehicle
 * and taps it. alerts then opens the alert screen from that intent, and the same intent can open
 * it again to reload it. Switch and threshold changes are checked against the test server's record
 * under id 4, whose first element is the threshold and second the enabled flag.
 */
package com.veltarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.veltarel.activities.ConfigureDeviceAlertsActivity;
import com.veltarel.activities.DeviceAlertActivity;
import com.veltarel.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Configure alerts: the vehicle list with search, the alert switches of a vehicle and their thresholds. */
public class AlertsTest extends VehicleTestCase {
    private Intent pickVehicle(String query) {
        MainActivity main = start(MainActivity.class, signIn());
        menu(main, R.id.configure_alerts);
        ConfigureDeviceAlertsActivity vehicles = start(ConfigureDeviceAlertsActivity.class, nextStarted(main));
        ListView list = vehicles.findViewById(R.id.list);
        // The query is set only after all four vehicles are listed, so a single remaining row
        // shows the filter matched rather than the load being partial.
        await(() -> list.getAdapter() != null && list.getCount() == 4);
        ((SearchView) toolbar(vehicles).getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Each query must leave exactly one vehicle; "CAR" in the idle test shows the match
        // ignores case.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        return nextStarted(vehicles);
    }

    /**
     * Each call opens a new alert screen, so reusing an intent gives a screen that reads the
     * alerts afresh.
     */
    private ListView alerts(Intent intent) {
        DeviceAlertActivity screen = start(DeviceAlertActivity.class, intent);
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** The row of an alert type as the list shows it (rows follow R.array.alerts_type). */
    private static View row(ListView list, String type) {
        // Each call builds a new row from the adapter with no view to recycle, so it reflects the
        // adapter's data at that moment. A type missing from the array fails the test.
        String[] types = list.getResources().getStringArray(R.array.alerts_type);
        for (int i = 0; i < types.length; i++) if (types[i].equals(type)) return list.getAdapter().getView(i, null, list);
        throw new AssertionError("no row " + type);
    }

    private static CheckBox box(View row) {
        return row.findViewById(R.id.chck_alert_type);
    }

    @Test
    public void togglesAndThresholdsPostAndReadBack() {
        Intent bus = pickVehicle("bus");
        ListView list = alerts(bus);
        assertFalse(box(row(list, "towing")).isChecked());
        box(row(list, "towing")).performClick();
        // The server record's second element becomes "true" only once the post is answered, hence
        // the wait.
        await(() -> server.state().alert(4, "towing")[1].equals("true"));
        View overspeed = row(list, "overspeed");
        assertEquals("80 km/h", ((TextView) overspeed.findViewById(R.id.txt_value)).getText().toString());
        // Unchecking overspeed sends "false" but keeps the stored threshold at 80.
        box(overspeed).performClick();
        await(() -> server.state().alert(4, "overspeed")[1].equals("false"));
        assertEquals("80", server.state().alert(4, "overspeed")[0]);
        // Checking it again does not post at once: it opens the threshold dialog prefilled with
        // the current 80.
        box(overspeed).performClick();
        Dialog threshold = ShadowDialog.getLatestDialog();
        assertEquals("Set Overspeed Threshold", ((TextView) threshold.findViewById(R.id.txt_heading)).getText().toString());
        EditText value = threshold.findViewById(R.id.txt_value);
        assertEquals("80", value.getText().toString());
        value.setText("95");
        // Saving closes the dialog, then posts the new threshold with the switch on, so the record
        // becomes {"95", "true"}.
        threshold.findViewById(R.id.txt_save).performClick();
        assertFalse(threshold.isShowing());
        await(() -> server.state().alert(4, "overspeed")[1].equals("true"));
        assertArrayEquals(new String[]{"95", "true"}, server.state().alert(4, "overspeed"));

        // A second screen from the same intent shows what the server now holds: towing on,
        // overspeed at "95 km/h" with its unit appended, idle still off.
        ListView again = alerts(bus);
        assertTrue(box(row(again, "towing")).isChecked());
        assertEquals("95 km/h", ((TextView) row(again, "overspeed").findViewById(R.id.txt_value)).getText().toString());
        assertFalse(box(row(again, "idle")).isChecked());
    }

    @Test
    public void idleThresholdInMinutesAndSearchByAnyPartOfName() {
        ListView list = alerts(pickVehicle("CAR"));
        View idle = row(list, "idle");
        // For idle, the threshold dialog shows the unit "Min" instead of km/h.
        box(idle).performClick();
        Dialog threshold = ShadowDialog.getLatestDialog();
        assertEquals("Min", ((TextView) threshold.findViewById(R.id.txt_unit)).getText().toString());
        EditText value = threshold.findViewById(R.id.txt_value);
        // An empty value is refused. The dialog stays open with a "Required" error, and the row
        // keeps its earlier "10 Min".
        value.setText("");
        threshold.findViewById(R.id.txt_save).performClick();
        assertTrue(threshold.isShowing());
        assertEquals("Required", value.getError().toString());
        assertEquals("10 Min", ((TextView) idle.findViewById(R.id.txt_value)).getText().toString());
    }
}
