/*
 * Tests the point-of-interest screens and a vehicle's geofences on those points. The geofence
 * helpers find a row by point name and its in/out check boxes. The tests click them and then read
 * server.state().geofence(...), which holds an [in, out] pair, or null once the fence is removed.
 * Some tests replace the server's answer with answerWith and inspect the request strings it
 * returns. The point test keeps the list screen's ActivityController so it can pause the list
 * while a detail screen is on top and resume it to reload.
 */
package com.veltarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.veltarel.activities.DeviceGeofenceListActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.PoiDetailActivity;
import com.veltarel.activities.PoiListActivity;
import com.veltarel.adapter.DeviceGeofenceAdapter;
import com.veltarel.model.PointOfInterest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Points of interest (list, add and edit on the map) and the geofences of a vehicle on them. */
public class PlacesTest extends VehicleTestCase {
    /**
     * Opens the Geofence entry of the vehicle's action sheet, checks the title, and returns the
     * list once its adapter is set.
     */
    private RecyclerView geofences(MyDeviceListActivity vehicles, String vehicle) {
        DeviceGeofenceListActivity screen = start(DeviceGeofenceListActivity.class, action(vehicles, row(vehicles.recyclerView, vehicle), "Geofence"));
        assertEquals(vehicle + " Geofence", screen.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * getText gives a CharSequence, hence contentEquals. A missing row throws an AssertionError
     * naming the point, so the test fails with a clear cause.
     */
    private static View fence(RecyclerView list, String poi) {
        for (View row : rows(list)) if (poi.contentEquals(((TextView) row.findViewById(R.id.txt_poi_name)).getText())) return row;
        throw new AssertionError("no row " + poi);
    }

    private static CheckBox box(RecyclerView list, String poi, int id) {
        return fence(list, poi).findViewById(id);
    }

    @Test
    public void geofenceBoxesPostInAndOutAndLongPressRemoves() {
        MyDeviceListActivity vehicles = myVehicles();
        RecyclerView list = geofences(vehicles, "City Car");
        // Head Office starts with both boxes ticked and Central Yard with none, which the clicks
        // below rely on.
        assertTrue(box(list, "Head Office", R.id.check_in).isChecked() && box(list, "Head Office", R.id.check_out).isChecked());
        assertFalse(box(list, "Central Yard", R.id.check_in).isChecked());
        // Ticking "in" alone posts in = 1, out = 0.
        box(list, "Central Yard", R.id.check_in).performClick();
        await(() -> server.state().geofence(1, 2) != null);
        assertArrayEquals(new int[]{1, 0}, server.state().geofence(1, 2));
        // Each await waits on the one flag just changed. After the three clicks the pair is {0,
        // 1}: in was ticked and then unticked, and out was ticked.
        box(list, "Central Yard", R.id.check_out).performClick();
        await(() -> server.state().geofence(1, 2)[1] == 1);
        box(list, "Central Yard", R.id.check_in).performClick();
        await(() -> server.state().geofence(1, 2)[0] == 0);
        assertArrayEquals(new int[]{0, 1}, server.state().geofence(1, 2));

        // A long press asks for confirmation. Confirming removes the fence on the server (null)
        // and unticks the row's boxes.
        fence(list, "Head Office").performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.state().geofence(1, 1) == null);
        assertFalse(box(list, "Head Office", R.id.check_in).isChecked());
    }

    @Test
    public void pointWithoutGeofenceAndAnswersWithoutMessage() throws Exception {
        MyDeviceListActivity vehicles = myVehicles();
        Intent intent = action(vehicles, row(vehicles.recyclerView, "City Car"), "Geofence");
        // The stored answer has a status and no message field. Its single point is named in lower
        // case and carries no geofence flags.
        List<String> requests = answerWith("{\"status\":1,\"point_of_interests\":[{\"id\":7,\"name\":\"yard\",\"type\":\"parking\"}]}");
        DeviceGeofenceListActivity screen = start(DeviceGeofenceListActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        // The row is looked up as "Yard", so the list is expected to show the name with a leading
        // capital.
        box(list, "Yard", R.id.check_in).performClick();
        awaitAnswers();
        fence(list, "Yard").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAnswers();
        assertFalse(box(list, "Yard", R.id.check_in).isChecked());
        // Removal sends both flags as 0 with remove=1, even though "in" was ticked just before.
        assertTrue(requests.get(requests.size() - 1).endsWith("point_of_interest_id=7&in=0&out=0&remove=1"));
    }

    /**
     * Rebinds one holder to Central Yard, then to Head Office (both boxes ticked), then back. A
     * holder that kept Head Office's ticks, or posted while being bound, would fail the two checks
     * below.
     */
    @Test
    public void rowBoundAgainShowsItsOwnPointAndReportsNothing() {
        MyDeviceListActivity vehicles = myVehicles();
        RecyclerView list = geofences(vehicles, "City Car");
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(((TextView) row.findViewById(R.id.txt_poi_name)).getText().toString());
        DeviceGeofenceAdapter adapter = (DeviceGeofenceAdapter) list.getAdapter();
        // View type 0 is the only type this adapter is asked for here.
        DeviceGeofenceAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, names.indexOf("Central Yard"));
        adapter.bindViewHolder(row, names.indexOf("Head Office"));
        adapter.bindViewHolder(row, names.indexOf("Central Yard"));
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.check_in)).isChecked());
        awaitAnswers();
        assertNull(server.state().geofence(1, 2));
    }

    @Test
    public void pointsWithGeofenceComeFirst() {
        MyDeviceListActivity vehicles = myVehicles();
        RecyclerView list = geofences(vehicles, "School Bus");
        assertEquals("Head Office", ((TextView) rows(list).get(0).findViewById(R.id.txt_poi_name)).getText().toString());
        // Ticking "out" gives City Depot a fence, so on reopening it joins the points listed
        // first.
        box(list, "City Depot", R.id.check_out).performClick();
        await(() -> server.state().geofence(4, 3) != null);
        RecyclerView again = geofences(vehicles, "School Bus");
        assertEquals("City Depot", ((TextView) rows(again).get(0).findViewById(R.id.txt_poi_name)).getText().toString());
    }

    /**
     * Reads the adapter items rather than row views, so points scrolled out of view are included.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(((PointOfInterest) list.getItemAtPosition(i)).getName());
        return out;
    }

    /** Opens the save dialog once the tapped point's address has come back. */
    private Dialog saveDialog(PoiDetailActivity screen) {
        Dialog[] dialog = new Dialog[1];
        await(() -> {
            menu(screen, R.id.action_save);
            dialog[0] = ShadowDialog.getLatestDialog();
            if (((EditText) dialog[0].findViewById(R.id.txt_address)).getText().length() > 0) return true;
            dialog[0].dismiss();
            return false;
        });
        return dialog[0];
    }

    @Test
    public void addPointOnMapAndEditItShowInList() throws Exception {
        MainActivity main = start(MainActivity.class, signIn());
        drawerItem(main, "Point Of Interests");
        // setup() takes the list screen through create, start and resume. The controller is kept
        // so the list can be paused and resumed around each detail screen.
        ActivityController<PoiListActivity> controller = Robolectric.buildActivity(PoiListActivity.class, nextStarted(main)).setup();
        PoiListActivity pois = controller.get();
        ListView list = pois.findViewById(R.id.list);
        // The account starts with three points, so a new one appears at position 3.
        await(() -> list.getCount() == 3);

        pois.findViewById(R.id.floating_button).performClick();
        // The detail screen covers the list, so the list is paused. Its resume later is what
        // brings the new point in (the count goes to 4 only after it).
        controller.pause();
        PoiDetailActivity add = start(PoiDetailActivity.class, nextStarted(pois));
        // Saving before any map tap gives a toast asking for a tap on the map.
        menu(add, R.id.action_save);
        assertTrue(ShadowToast.showedToast("Tap on the map to place the point"));
        GoogleMap map = map(add);
        // The tap places a circle centred on the tapped point.
        map.performMapClick(new LatLng(12.99, 77.61));
        assertEquals(new LatLng(12.99, 77.61), map.getCircles().get(0).getCenter());
        Dialog form = saveDialog(add);
        assertTrue(((EditText) form.findViewById(R.id.txt_address)).getText().toString().endsWith("Bengaluru"));
        // Saving with no name keeps the dialog open and sets the "Required" error on the name
        // field.
        form.findViewById(R.id.txt_save).performClick();
        assertTrue(form.isShowing());
        assertEquals("Required", ((EditText) form.findViewById(R.id.txt_name)).getError().toString());
        ((EditText) form.findViewById(R.id.txt_name)).setText("North Gate");
        // This radio button saves the point with type "yard", as checked below.
        form.findViewById(R.id.radioButton3).performClick();
        form.findViewById(R.id.txt_save).performClick();
        assertFalse(form.isShowing());
        await(add::isFinishing);
        controller.resume();
        await(() -> list.getCount() == 4);
        PointOfInterest added = (PointOfInterest) list.getItemAtPosition(3);
        assertEquals("North Gate", added.getName());
        assertEquals("yard", added.getType());
        assertEquals(12.99, Double.parseDouble(added.getLatitude()), 1e-6);

        // Editing position 3 restores its circle and fills in the saved name. Renaming it keeps
        // the count at 4.
        shadowOf(list).performItemClick(3);
        controller.pause();
        PoiDetailActivity edit = start(PoiDetailActivity.class, nextStarted(pois));
        assertEquals(new LatLng(12.99, 77.61), map(edit).getCircles().get(0).getCenter());
        menu(edit, R.id.action_save);
        Dialog editForm = ShadowDialog.getLatestDialog();
        EditText name = editForm.findViewById(R.id.txt_name);
        assertEquals("North Gate", name.getText().toString());
        name.setText("North Gate Yard");
        editForm.findViewById(R.id.txt_save).performClick();
        await(edit::isFinishing);
        controller.resume();
        await(() -> names(list).contains("North Gate Yard"));
        assertEquals(4, list.getCount());

        // Position 2 is a polygon point. After renaming, its shape and vertex string must come
        // back unchanged.
        shadowOf(list).performItemClick(2);
        controller.pause();
        PoiDetailActivity depot = start(PoiDetailActivity.class, nextStarted(pois));
        menu(depot, R.id.action_save);
        Dialog depotForm = ShadowDialog.getLatestDialog();
        ((EditText) depotForm.findViewById(R.id.txt_name)).setText("City Depot East");
        depotForm.findViewById(R.id.txt_save).performClick();
        await(depot::isFinishing);
        controller.resume();
        await(() -> names(list).contains("City Depot East"));
        PointOfInterest polygon = (PointOfInterest) list.getItemAtPosition(2);
        assertEquals("polygon", polygon.getShape());
        assertEquals("[12.950,77.600],[12.955,77.606],[12.947,77.607]", polygon.getVerticies());

        // Back on the list after its last point went, the reload empties it.
        answerWith("{\"status\":1,\"point_of_interests\":[]}");
        // Pausing and resuming reloads the list from the stored empty answer.
        controller.pause().resume();
        awaitAnswers();
        assertEquals(0, list.getCount());
        // Takes the list activity through to destroy so nothing is left running after the test.
        controller.pause().stop().destroy();
    }
}
