/*
 * Robolectric tests of a vehicle's service reminders: the order of the service list, completing a
 * service by swiping its row, and the add and edit form for both interval types. Each test opens
 * the list through the vehicle list's "Services" action and then drives the widgets directly. It
 * waits on toasts or on row contents, because the saves and reloads finish later. The private list
 * readers lay the ListView out before every read, since its rows exist as child views only after
 * measure and layout. The form tests set the name, the spinners and the last service before the
 * interval, and each time they check the next-service field the form derived from those inputs.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.ServiceListActivity;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.common.Utility.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends VehicleTestCase {
    @Test
    public void dueServicesComeFirstAndSwipeCompletesTheRowShown() {
        MyDeviceListActivity vehicles = myVehicles();
        // Adds a third service through Utility before the list opens, then waits for its toast, so
        // that the list's first load already holds "Brake Check" beside the two services the list
        // starts with.
        Utility.saveAndUpdateService(app(), 0, "Brake Check", 1, "1", "time", "days", "2020-01-01", "1", 1, 1);
        await(() -> "Service saved".equals(ShadowToast.getTextOfLatestToast()));
        ServiceListActivity list = services(vehicles, "City Car");
        // names() lays the list out again on every poll, so this await also sees rows that arrive
        // after the first frame.
        await(() -> names(list).size() == 3);
        assertEquals(List.of("Oil Change", "Brake Check", "Tyre Rotation"), names(list));
        // Row 1 is "Brake Check"; once it is completed, the assertions below expect it to move
        // below "Tyre Rotation" to the end of the list.
        swipeRightAndComplete(list, 1);
        await(() -> names(list).get(2).equals("Brake Check"));
        assertEquals(List.of("Oil Change", "Tyre Rotation", "Brake Check"), names(list));
    }

    @Test
    public void addTimeServiceThenUpdateIt() {
        ServiceListActivity list = services(myVehicles(), "School Bus");
        await(() -> names(list).size() == 1);
        list.findViewById(R.id.floating_button).performClick();
        // The form is launched from the intent the floating button fired, so it receives whatever
        // extras the list put on it.
        ServiceSaveAndUpdateActivity form = start(ServiceSaveAndUpdateActivity.class, nextStarted(list));
        type(form, R.id.txt_service_name, "Brake Check");
        ((Spinner) form.findViewById(R.id.interval_unit_spiner)).setSelection(1);
        // Index 1 of the unit spinner reads back as "Month(s)" on the edit screen, which the month
        // arithmetic below depends on.
        settle(form);
        // In time mode, focusing the last-service field opens a DatePickerDialog; the cast on the
        // next line fails if some other dialog appears.
        form.findViewById(R.id.txt_last_service).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2024, 0, 31) is 31 January 2024, shown as
        // "2024-01-31".
        picker.updateDate(2024, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(form);
        type(form, R.id.txt_interval, "2");
        // Worked example: 2024-01-31 plus 2 months is 2024-03-31, a date March has, so no day is
        // clamped.
        assertEquals("2024-03-31", text(form, R.id.txt_next_service));
        form.findViewById(R.id.btnsave).performClick();
        await(() -> "Service saved".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save is expected to finish the form, which hands control back to the list.
        assertTrue(form.isFinishing());

        // Back on the list, the new service makes two rows, and the test relies on it being at
        // index 1.
        back(list);
        await(() -> names(list).size() == 2);
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 0);
        ServiceSaveAndUpdateActivity edit = start(ServiceSaveAndUpdateActivity.class, nextStarted(list));
        settle(edit);
        assertEquals("Time", selected(edit, R.id.interval_type_spinner));
        assertEquals("Month(s)", selected(edit, R.id.interval_unit_spiner));
        assertEquals("2024-01-31", text(edit, R.id.txt_last_service));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        type(edit, R.id.txt_interval, "3");
        // 2024-01-31 plus 3 months would be 31 April, which does not exist, so the form clamps it
        // to the month's last day, 2024-04-30, as Calendar.add does.
        assertEquals("2024-04-30", text(edit, R.id.txt_next_service));
        edit.findViewById(R.id.btnsave).performClick();
        await(() -> "Service updated".equals(ShadowToast.getTextOfLatestToast()));
        back(list);
        // The list must show the edited next date in the row's own field, not just hold it in
        // storage.
        await(() -> "2024-04-30".equals(text(list, 1, R.id.txt_next_service)));
    }

    @Test
    public void odometerFormTypesReadingsAndKeepsItsTypeOnUpdate() {
        ServiceListActivity list = services(myVehicles(), "School Bus");
        await(() -> names(list).size() == 1);
        list.findViewById(R.id.floating_button).performClick();
        ServiceSaveAndUpdateActivity form = start(ServiceSaveAndUpdateActivity.class, nextStarted(list));
        type(form, R.id.txt_service_name, "Wheel Alignment");
        ((Spinner) form.findViewById(R.id.interval_type_spinner)).setSelection(1);
        // Index 1 of the interval-type spinner is "Odometer", as the edit screen later reads back.
        settle(form);
        assertEquals(View.GONE, form.findViewById(R.id.unitLayout).getVisibility());
        // Switching to odometer mode clears the date-style last service and fills the remind field
        // with a default of 100.
        assertEquals("", text(form, R.id.txt_last_service));
        assertEquals("100", text(form, R.id.txt_remind));
        form.findViewById(R.id.txt_last_service).requestFocus();
        // instanceof is also false when no dialog has been shown at all, so this passes either
        // when no picker opens or when a different dialog does.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        type(form, R.id.txt_last_service, "25000");
        type(form, R.id.txt_interval, "5000");
        // In odometer mode the next service is plain addition: 25000 + 5000 = 30000.
        assertEquals("30000", text(form, R.id.txt_next_service));
        form.findViewById(R.id.btnsave).performClick();
        await(() -> "Service saved".equals(ShadowToast.getTextOfLatestToast()));

        back(list);
        await(() -> names(list).size() == 2);
        // Row 1 is the new service, and its next-service column shows the odometer reading rather
        // than a date.
        assertEquals("30000", text(list, 1, R.id.txt_next_service));
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 0);
        ServiceSaveAndUpdateActivity edit = start(ServiceSaveAndUpdateActivity.class, nextStarted(list));
        settle(edit);
        assertEquals("Odometer", selected(edit, R.id.interval_type_spinner));
        assertEquals(View.GONE, edit.findViewById(R.id.unitLayout).getVisibility());
        // Saving with nothing changed must keep the odometer type, and the toast shows the save
        // took the update path.
        edit.findViewById(R.id.btnsave).performClick();
        await(() -> "Service updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Finds the vehicle's row by name, takes its "Services" action intent and starts the list from
     * it.
     */
    private ServiceListActivity services(MyDeviceListActivity vehicles, String vehicle) {
        return start(ServiceListActivity.class, action(vehicles, row(vehicles.recyclerView, vehicle), "Services"));
    }

    /**
     * setText fires the field's text watchers just as typing does, and that is what makes the form
     * recompute the next-service field.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String selected(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
    }

    /** Lays the screen out so that spinners report their selection. */
    private static void settle(Activity a) {
        layout(a.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is idled first so that posted adapter updates are applied before the view is
     * measured at a fixed 600 by 3000 pixels. The 3000 height lets the short lists here lay out
     * every row as a child view.
     */
    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 3000);
    }

    /**
     * Reads the rows by child index, which matches the adapter position only while every row fits
     * on screen and the list is not scrolled.
     */
    private static List<String> names(ServiceListActivity list) {
        layout(list.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.listView.getChildCount(); i++) names.add(text(list, i, R.id.txt_service_name));
        return names;
    }

    private static String text(ServiceListActivity list, int row, int id) {
        layout(list.listView);
        return ((TextView) list.listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Swipes the row to the right and taps the first item of the menu it shows. */
    private static void swipeRightAndComplete(ServiceListActivity list, int row) {
        // The row is laid out first so that getTop and getHeight give real values for placing the
        // touch.
        SwipeMenuListView lv = list.listView;
        layout(lv);
        ViewGroup rowView = (ViewGroup) lv.getChildAt(row);
        // The touches go down the row's vertical middle, so every event lands on that row.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture runs from x=50 through 150 to 300, a 250-pixel move to the right, with each
        // event 50 ms after the last so the list reads it as a drag.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, y, 0));
        // The row's first child is taken as the swipe menu; the assertion fails if the gesture did
        // not open it.
        ViewGroup menu = (ViewGroup) rowView.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
    }
}
