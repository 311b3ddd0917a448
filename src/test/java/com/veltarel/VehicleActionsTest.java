/*
 * Robolectric tests of what the vehicle list's per-vehicle actions open and change. The first test
 * checks that each action-sheet entry builds an intent for the right screen with the tapped Device
 * parcelled under "device". It also checks that the Share and Direction entries build ACTION_SEND
 * and ACTION_VIEW intents from the vehicle's coordinates. The other tests follow a single vehicle
 * through its info screen, the edit form and the fuel-cut screen, and they read the results back
 * from the list, the form or the server's recorded state. The static helpers at the end read text
 * and drawable resource ids, and VehicleListTest reuses resource.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.veltarel.activities.DeviceAlertActivity;
import com.veltarel.activities.DeviceEditActivity;
import com.veltarel.activities.DeviceGeofenceListActivity;
import com.veltarel.activities.DeviceHistoryActivity;
import com.veltarel.activities.DeviceMessageActivity;
import com.veltarel.activities.LiveSingleTrackingActivity;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.ReportListActivity;
import com.veltarel.activities.ServiceListActivity;
import com.veltarel.activities.VehicleInfoActivity;
import com.veltarel.model.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VehicleActionsTest extends VehicleTestCase {
    @Test
    public void actionSheetOpensEachScreenWithTheVehicle() {
        MyDeviceListActivity list = myVehicles();
        View car = row(list.recyclerView, "City Car");
        // screens[i] must be the activity opened by names[i]; the loop runs over names.length, so
        // a missing screen entry would throw ArrayIndexOutOfBoundsException.
        Class<?>[] screens = {LiveSingleTrackingActivity.class, ReportListActivity.class, DeviceMessageActivity.class, DeviceHistoryActivity.class,
                DeviceGeofenceListActivity.class, ServiceListActivity.class, DeviceAlertActivity.class, DeviceEditActivity.class, LockActivity.class};
        String[] names = {"Live", "Reports", "Notifications", "History", "Geofence", "Services", "Alerts", "Edit", "Lock"};
        for (int i = 0; i < names.length; i++) {
            Intent intent = action(list, car, names[i]);
            // The assertion message is the action's label, so a failure names the entry that
            // opened the wrong screen.
            assertEquals(names[i], screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("City Car", ((Device) intent.getParcelableExtra("device")).getName());
        }
        // The Live intent's Device is used as the source of the coordinates that the Share and
        // Direction texts must contain.
        Device device = (Device) action(list, car, "Live").getParcelableExtra("device");
        Intent share = action(list, car, "Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Vehicle Name - City Car\n"));
        // The share text carries the latitude and longitude strings exactly as the Device stores
        // them.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("q=loc:" + device.getLatitude() + "," + device.getLongitude()));
        Intent maps = action(list, car, "Direction");
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The directions URL is checked against the parsed doubles, so a stored "12.970" must
        // appear as 12.97.
        assertTrue(maps.getDataString().contains("daddr=" + Double.parseDouble(device.getLatitude()) + "," + Double.parseDouble(device.getLongitude())));

        // action returns null when the sheet has no such entry; the Scooter has no Lock entry.
        assertNull("no fuel cut relay on the scooter", action(list, row(list.recyclerView, "Scooter"), "Lock"));
    }

    @Test
    public void vehicleInfoShowsTheVehicle() {
        MyDeviceListActivity list = myVehicles();
        // Tapping the map area of a row starts an activity carrying the Device, which is then
        // reused to open the info screen directly.
        row(list.recyclerView, "Delivery Truck").findViewById(R.id.mapFrameLayout).performClick();
        Device truck = (Device) shadowOf(list).getNextStartedActivity().getParcelableExtra("device");
        VehicleInfoActivity info = start(VehicleInfoActivity.class, new Intent(app(), VehicleInfoActivity.class).putExtra("device", truck));
        assertEquals("Delivery Truck Info", info.getTitle().toString());
        // The odometer text is the raw odometer value followed by " km".
        assertEquals(truck.getOdometer() + " km", text(info, R.id.txt_device_odometer));
        assertEquals("Stopped", text(info, R.id.txt_device_status));
        assertEquals("0", text(info, R.id.txt_device_speed));
        Marker marker = map(info).getMarkers().get(0);
        assertEquals("KA-05-CD-5678", marker.getTitle());
        assertEquals(Double.parseDouble(truck.getLatitude()), marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void editSavesNameOdometerAndIconAndTheListReadsThemBack() {
        MyDeviceListActivity list = myVehicles();
        DeviceEditActivity edit = start(DeviceEditActivity.class, action(list, row(list.recyclerView, "Delivery Truck"), "Edit"));
        LinearLayout icons = edit.findViewById(R.id.linerLayout);
        // The icon choices are added asynchronously; the test expects five of them.
        await(() -> icons.getChildCount() == 5);
        // Child 1 is the truck icon and starts selected, matching the vehicle's current icon.
        assertEquals(R.drawable.truck_selected, resource(icons.getChildAt(1)));
        // Selecting child 3 must swap it to its selected drawable and return the previously
        // selected truck icon to its default one.
        icons.getChildAt(3).performClick();
        assertEquals(R.drawable.bus_selected, resource(icons.getChildAt(3)));
        assertEquals(R.drawable.truck_default, resource(icons.getChildAt(1)));
        ((EditText) edit.findViewById(R.id.txt_name)).setText("Truck Seven");
        ((EditText) edit.findViewById(R.id.txt_odometer)).setText("31000");
        edit.findViewById(R.id.btn_update).performClick();
        await(() -> "Truck Seven updated".equals(ShadowToast.getTextOfLatestToast()));

        back(list);
        // Back on the list, the renamed vehicle appears after a reload, so the test polls for the
        // new name.
        await(() -> texts(list.recyclerView, R.id.txt_device).contains("Truck Seven"));
        View row = row(list.recyclerView, "Truck Seven");
        // The list shows the chosen bus icon in its default, unselected form.
        assertEquals(R.drawable.bus_default, resource(row.findViewById(R.id.image)));
        DeviceEditActivity again = start(DeviceEditActivity.class, action(list, row, "Edit"));
        assertEquals("31000", text(again, R.id.txt_odometer));
        assertEquals("Truck Seven", text(again, R.id.txt_name));
    }

    @Test
    public void fuelCutNeedsThePasswordAndTheVehicleShowsIt() {
        MyDeviceListActivity list = myVehicles();
        LockActivity lock = start(LockActivity.class, action(list, row(list.recyclerView, "City Car"), "Lock"));
        assertEquals("City Car Fuel Cut", lock.getTitle().toString());
        // A wrong password is tried first; the command list checked at the end holds only two
        // entries, which shows this attempt sent nothing.
        password(lock, R.id.buttonUnlock, "wrong");
        password(lock, R.id.buttonImmediateLock, "demo123");
        await(() -> server.state().fuelCut(1));
        // getMessage returns a CharSequence, so contentEquals compares it without converting it
        // first.
        await(() -> "Fuel cut for City Car".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        back(list);
        // The vehicle list must reflect the cut in the row's status text once it reloads.
        await(() -> "Fuel cut".equals(text(row(list.recyclerView, "City Car"), R.id.txt_device_status)));

        password(lock, R.id.buttonUnlock, "demo123");
        await(() -> !server.state().fuelCut(1));
        // The server records the commands in order: the immediate lock sends "fuel_off" and the
        // later unlock sends "fuel_on".
        assertEquals(Arrays.asList("fuel_off", "fuel_on"), server.state().commands(1));
    }

    /**
     * Each lock button opens a password dialog; the helper fills the dialog's password field and
     * taps its OK view.
     */
    private static void password(LockActivity lock, int button, String password) {
        lock.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.findViewById(R.id.txt_ok).performClick();
    }

    /**
     * Returns the resource id the ImageView's drawable was inflated from, as Robolectric's shadow
     * drawable records it.
     */
    static int resource(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView inside a row view, for example a list row's status.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
