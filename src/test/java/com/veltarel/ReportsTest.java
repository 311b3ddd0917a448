/*
 * Tests the report screens: overspeed, stoppage and trip summary searches that hand rows to a
 * list-and-map screen, and the general report's figures. Screens are reached either from the
 * drawer (Reports, then a report) or from a vehicle's action sheet and report list. Because the
 * demo track begins before today, each search first moves its start date to yesterday. search
 * fills the fields, presses search and tells a result from a validation toast by whether a list
 * screen was started. The test server supplies the data, and one test stops it to cover a missing
 * vehicle list.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.EventViewerListActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.ReportListActivity;
import com.veltarel.model.EventInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Reports: overspeed, stoppage and trip summary rows, the general report's figures, and their limits. */
public class ReportsTest extends VehicleTestCase {
    /**
     * Opens the named report from the drawer's Reports group and waits for the vehicle spinner to
     * be filled. It then sets the start date to yesterday so the whole track falls within the
     * range.
     */
    private EventViewerActivity fromDrawer(String report) {
        MainActivity main = start(MainActivity.class, signIn());
        drawerItem(main, "Reports");
        drawerItem(main, report);
        EventViewerActivity screen = start(EventViewerActivity.class, nextStarted(main));
        await(() -> ((Spinner) screen.findViewById(R.id.deviceSpinner)).getAdapter() != null);
        pickYesterday(screen.findViewById(R.id.startDateTextView));
        return screen;
    }

    /** My Vehicles, the vehicle's action sheet, Reports, then the report row; gives the Intent it started. */
    private Intent fromReportList(String vehicle, int row) {
        // The row number is the report's position in the list; the tests use 2 for Trip Summary
        // and 3 for the general report.
        MyDeviceListActivity vehicles = myVehicles();
        ReportListActivity reports = start(ReportListActivity.class, action(vehicles, row(vehicles.recyclerView, vehicle), "Reports"));
        assertEquals(vehicle + " Reports", reports.getTitle().toString());
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(row);
        return nextStarted(reports);
    }

    /** The track began twelve hours before the server started: the range starts yesterday to hold all of it. */
    private static void pickYesterday(View dateField) {
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Subtracting a day through Calendar handles month and year roll-over; on the 1st it gives
        // the last day of the month before. updateDate takes a zero-based month, the same as
        // Calendar.MONTH, so the value passes straight through.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the time picker as it opens; gives the time the field then shows. */
    private static String confirmTime(View timeField) {
        // The field's text is read after the picker is confirmed, so the return shows what
        // confirming unchanged put there.
        timeField.performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ((TextView) timeField).getText().toString();
    }

    /** Searches with the duration (and speed limit); gives the rows handed to the list screen, or null after a toast. */
    private JsonArray search(EventViewerActivity screen, String duration, String limit) {
        ((TextView) screen.findViewById(R.id.txtstoppage)).setText(duration);
        // A null limit leaves the overspeed field alone, for reports such as Stoppage where the
        // tests set none.
        if (limit != null) ((TextView) screen.findViewById(R.id.txtoverspeed)).setText(limit);
        ShadowToast.reset();
        // Drops screens started before this search (a second sign-in in one test leaves a Home start queued).
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        screen.findViewById(R.id.startSearch).performClick();
        // A progress dialog appears only when the search reaches the server. A validation toast
        // shows none, hence the instanceof check before waiting.
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress instanceof ProgressDialog) await(() -> !progress.isShowing());
        // No started screen means the search ended in a toast. Otherwise the rows are read from
        // the static list the list screen takes its data from.
        return shadowOf(screen).getNextStartedActivity() == null ? null : EventViewerListActivity.eventInfoList;
    }

    /** "1h 5min", "20min 0s" or "45s" as whole minutes. */
    private static int minutes(String s) {
        // "1h 5min": stripping from "h" leaves "1", and the regex captures 5, so the result is 65.
        // "20min 0s" gives 20, and "45s" gives 0; seconds are dropped.
        int h = s.contains("h") ? Integer.parseInt(s.replaceAll("h.*", "")) : 0;
        return h * 60 + (s.contains("min") ? Integer.parseInt(s.replaceAll(".*?(\\d+)min.*", "$1")) : 0);
    }

    @Test
    public void overspeedFromDrawerListsRowsAndMarksTappedRowOnMap() {
        EventViewerActivity screen = fromDrawer("Overspeed");
        // The overspeed limit field starts filled with 80.
        assertEquals("80", ((TextView) screen.findViewById(R.id.txtoverspeed)).getText().toString());
        ((TextView) screen.findViewById(R.id.txtstoppage)).setText("0");
        screen.findViewById(R.id.startSearch).performClick();
        EventViewerListActivity list = start(EventViewerListActivity.class, nextStarted(screen));
        assertEquals("City Car Overspeed", list.getTitle().toString());
        ListView rows = list.findViewById(R.id.list);
        assertTrue(rows.getCount() > 0);
        EventInfo first = (EventInfo) rows.getItemAtPosition(0);
        // The first row's address view shows the address of the first item.
        assertEquals(first.getAddress(), ((TextView) rows.getChildAt(0).findViewById(R.id.address)).getText().toString());
        GoogleMap map = map(list);
        shadowOf(rows).performItemClick(0);
        // Tapping a row puts one marker at that event's position and moves the camera target onto
        // it.
        assertEquals(1, map.getMarkers().size());
        LatLng at = map.getMarkers().get(0).getPosition();
        assertEquals(Double.parseDouble(first.getLatitude()), at.latitude, 1e-9);
        assertEquals(at, map.getCameraPosition().target);
    }

    @Test
    public void tripSummaryFromReportListMarksTripStart() {
        EventViewerActivity screen = start(EventViewerActivity.class, fromReportList("School Bus", 2));
        assertEquals("Trip Summary Report", screen.getTitle().toString());
        // Confirming the start-time picker without changes shows 00:00.
        assertEquals("00:00", confirmTime(screen.findViewById(R.id.startTimeTextView)));
        pickYesterday(screen.findViewById(R.id.startDateTextView));
        screen.findViewById(R.id.startSearch).performClick();
        EventViewerListActivity list = start(EventViewerListActivity.class, nextStarted(screen));
        assertEquals("School Bus Trip Summary", list.getTitle().toString());
        ListView rows = list.findViewById(R.id.list);
        EventInfo trip = (EventInfo) rows.getItemAtPosition(0);
        assertEquals(trip.getEnd_address(), ((TextView) rows.getChildAt(0).findViewById(R.id.end_address)).getText().toString());
        GoogleMap map = map(list);
        shadowOf(rows).performItemClick(0);
        // For a trip row, the marker goes at the trip's start longitude.
        assertEquals(Double.parseDouble(trip.getStart_longitude()), map.getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void generalReportShowsFiguresForVehicleAndRange() {
        GeneralReportActivity screen = start(GeneralReportActivity.class, fromReportList("City Car", 3));
        await(() -> ((Spinner) screen.findViewById(R.id.deviceSpinner)).getAdapter() != null);
        pickYesterday(screen.findViewById(R.id.fromDateTextView));
        assertEquals("00:00", confirmTime(screen.findViewById(R.id.fromTimeTextView)));
        screen.findViewById(R.id.startSearch).performClick();
        // Searching with no stop duration is refused with a toast; entering 10 then lets the
        // details appear.
        assertTrue(ShadowToast.showedToast("Select Stop Duration"));
        ((TextView) screen.findViewById(R.id.stop_duration)).setText("10");
        screen.findViewById(R.id.startSearch).performClick();
        await(() -> screen.findViewById(R.id.linearDetail).getVisibility() == View.VISIBLE);
        // The figures come from the demo track: top speed 85, over 100 in route length, more than
        // six hours moving and more than two hours stopped.
        assertEquals("85", ((TextView) screen.findViewById(R.id.txt_top_speed)).getText().toString());
        assertTrue(Double.parseDouble(((TextView) screen.findViewById(R.id.txt_route_length)).getText().toString()) > 100);
        assertTrue(minutes(((TextView) screen.findViewById(R.id.txt_move_duration)).getText().toString()) > 6 * 60);
        assertTrue(minutes(((TextView) screen.findViewById(R.id.txt_stop_duration)).getText().toString()) > 2 * 60);
    }

    @Test
    public void generalReportWithoutALoadedVehicleAsksForOne() {
        MainActivity main = start(MainActivity.class, signIn());
        drawerItem(main, "Reports");
        drawerItem(main, "General Report");
        Intent intent = nextStarted(main);
        // Stopping the server before the screen starts leaves the vehicle spinner unloaded, so the
        // search asks for a device instead.
        server.stop();
        GeneralReportActivity screen = start(GeneralReportActivity.class, intent);
        awaitAnswers();
        ((TextView) screen.findViewById(R.id.stop_duration)).setText("10");
        screen.findViewById(R.id.startSearch).performClick();
        assertEquals("Please Select Device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedDurationAndLimitReachTheRequest() {
        EventViewerActivity overspeed = fromDrawer("Overspeed");
        // With the limit at 85, no overspeed rows are returned and "Data not found" is shown.
        assertNull(search(overspeed, "0", "85"));
        assertTrue(ShadowToast.showedToast("Data not found"));
        EventViewerActivity stops = fromDrawer("Stoppage");
        // A shorter minimum stop (5 against 10 minutes) should match more stoppages.
        assertTrue(search(stops, "5", null).size() > search(stops, "10", null).size());
    }

    @Test
    public void emptyMandatoryFieldShowsItsMessage() {
        EventViewerActivity screen = fromDrawer("Overspeed");
        // Each empty mandatory field has its own toast: duration first, then, once duration is
        // set, the overspeed limit.
        assertNull(search(screen, "", null));
        assertTrue(ShadowToast.showedToast("Please Enter Duration"));
        assertNull(search(screen, "5", ""));
        assertTrue(ShadowToast.showedToast("Please Enter Overspeed"));
    }
}
