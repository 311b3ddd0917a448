/*
 * Robolectric tests of the map screens: the fleet-wide Eagle View, live tracking of a single
 * vehicle, and route history playback. The Eagle View tests check that every placed vehicle gets a
 * marker and that the left and right arrows move the camera through them. They also cover the
 * map-type menu and the case where no vehicle, or only some vehicles, have a position. The
 * live-tracking tests follow polling, sensors, commands and the address dialog, and they check
 * that GPS listeners are removed when the screen is left. The history tests fill the form through
 * the real date and time pickers, compare the drawn route with the same history fetched straight
 * from the API, and check that playback stops on back and on leaving. One history test changes the
 * default time zone, so the zone captured at construction is restored after every test.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.activities.DeviceHistoryActivity;
import com.veltarel.activities.LiveSingleTrackingActivity;
import com.veltarel.activities.LiveTrackingActivity;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.model.Device;
import com.veltarel.util.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class VehicleMapTest extends VehicleTestCase {
    /**
     * Captured when the instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the custom zone set by the history test would remain the default for the
        // tests that run after it in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * Clicks every drawer row whose name reads "Eagle View", skipping rows with no name view, then
     * starts the screen from the intent that click fired.
     */
    private LiveTrackingActivity eagleView() {
        MainActivity main = start(MainActivity.class, signIn());
        RecyclerView drawer = main.findViewById(R.id.material_drawer_recycler_view);
        for (View item : rows(drawer)) {
            TextView name = item.findViewById(R.id.material_drawer_name);
            if (name != null && "Eagle View".contentEquals(name.getText())) {
                item.performClick();
            }
        }
        return start(LiveTrackingActivity.class, nextStarted(main));
    }

    @Test
    public void eagleViewShowsEveryVehicleCyclesThroughThemAndSwitchesMapType() {
        LiveTrackingActivity eagle = eagleView();
        GoogleMap map = map(eagle);
        await(() -> map.getMarkers().size() == 4);
        // markers holds every vehicle's position and visited holds every camera target reached
        // while cycling.
        Set<LatLng> markers = new HashSet<>(), visited = new HashSet<>();
        for (Marker m : map.getMarkers()) {
            markers.add(m.getPosition());
        }
        TextView address = eagle.findViewById(R.id.txt_address);
        for (int i = 0; i < 4; i++) {
            eagle.findViewById(R.id.device_right).performClick();
            visited.add(map.getCameraPosition().target);
            assertEquals(14, map.getCameraPosition().zoom, 0);
            assertTrue(address.getText().toString().startsWith("Near "));
        }
        // Four taps and four markers with equal sets mean each vehicle was centred exactly once
        // before the cycle repeated.
        assertEquals(markers, visited);

        menu(eagle, R.id.normal_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        menu(eagle, R.id.normal_satellite);
        // The satellite choice shows as MAP_TYPE_HYBRID on the map but is stored as
        // MAP_TYPE_SATELLITE.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Util.getMapType(app()));

        Marker focused = map.getMarkers().get(0);
        map.performMarkerClick(focused);
        // Opening the marker's info window starts live tracking for the vehicle under that marker,
        // matched here by latitude.
        map.performInfoWindowClick(focused);
        Intent live = shadowOf(eagle).getNextStartedActivity();
        assertEquals(LiveSingleTrackingActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(focused.getPosition().latitude, Double.parseDouble(((Device) live.getParcelableExtra("device")).getLatitude()), 1e-9);
    }

    @Test
    public void vehicleWithoutPositionGetsNoMarkerAndIsSkippedWhenCycling() {
        // Vehicle 3 is reported with no position, so only three markers are expected.
        server.state().noPosition(3);
        LiveTrackingActivity eagle = eagleView();
        GoogleMap map = map(eagle);
        await(() -> map.getMarkers().size() == 3);
        Set<LatLng> visited = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            eagle.findViewById(R.id.device_left).performClick();
            visited.add(map.getCameraPosition().target);
        }
        // Six left taps wrap twice around the three placed vehicles, and exactly three distinct
        // targets must come out.
        assertEquals(3, visited.size());

        // With no vehicle placed, the overview has nothing to fit.
        for (int id : new int[]{1, 2, 4}) server.state().noPosition(id);
        LiveTrackingActivity empty = eagleView();
        awaitAnswers();
        assertTrue(map(empty).getMarkers().isEmpty());
    }

    @Test
    public void tapBeforeAnyVehicleHasAPositionLeavesRefreshesOn() throws Exception {
        MainActivity main = start(MainActivity.class, signIn());
        drawerItem(main, "Eagle View");
        Intent intent = nextStarted(main);
        // The first answer holds no devices, so the screen opens with nothing to cycle through.
        answerWith("{\"status\":1,\"devices\":[]}");
        LiveTrackingActivity eagle = start(LiveTrackingActivity.class, intent);
        awaitAnswers();
        // A left tap with no vehicles must not stop the screen from working, as the refresh below
        // shows.
        eagle.findViewById(R.id.device_left).performClick();
        // The API client is rebuilt against the normal base URL before the refresh is requested.
        ServiceLoader.recreate(app(), baseUrl());
        menu(eagle, R.id.action_refresh);
        GoogleMap map = map(eagle);
        await(() -> map.getMarkers().size() == 4);
    }

    @Test
    public void liveTrackingFollowsTheVehicleShowsItsValuesAndSendsCommands() {
        MyDeviceListActivity list = myVehicles();
        list.findViewById(R.id.filter_floating_button).performClick();
        list.findViewById(R.id.filter_btn_green).performClick();
        rows(list.recyclerView).get(0).findViewById(R.id.mapFrameLayout).performClick();
        // The row tapped is the first one the green filter leaves.
        LiveSingleTrackingActivity live = start(LiveSingleTrackingActivity.class, shadowOf(list).getNextStartedActivity());
        Device device = live.getIntent().getParcelableExtra("device");
        GoogleMap map = map(live);
        Marker marker = map.getMarkers().get(0);
        LatLng first = marker.getPosition();
        assertEquals(Double.parseDouble(device.getLatitude()), first.latitude, 1e-9);

        TextView distance = live.findViewById(R.id.txt_distance_travelled);
        await(() -> distance.length() > 0);
        assertTrue(((TextView) live.findViewById(R.id.txt_drives_duration)).getText().toString().matches(".*\\d.*"));
        Polyline trail = map.getPolylines().get(0);
        await(() -> trail.getPoints().size() > 1);
        // Ten seconds of polling must move the marker, and the trail must end exactly at the new
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(first, marker.getPosition());
        assertEquals(marker.getPosition(), trail.getPoints().get(trail.getPoints().size() - 1));
        List<String> sensors = texts(live.findViewById(R.id.sensor_recycler_view), R.id.txt_sensor_value);
        assertEquals("On", sensors.get(1));
        // Sensor 6 is compared as a string with 24 plus the vehicle id; vehicle 1, for example,
        // would read "25".
        assertEquals("" + (24 + device.getId()), sensors.get(6));

        menu(live, R.id.action_locate);
        await(() -> server.state().commands(device.getId()).contains("locate"));
        await(() -> ("Locate request sent to " + device.getName()).equals(ShadowToast.getTextOfLatestToast()));
        menu(live, R.id.fine_tune_address);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_address) != null);
        String fine = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_address)).getText().toString();
        // The fine-tuned address has the form "<distance> km <compass letters> of <place>", for
        // example "1.2 km NE of ...", and it replaces the screen's own address.
        assertTrue(fine, fine.matches("[\\d.]+ km [NSEW]+ of .*"));
        assertEquals(fine, ((TextView) live.findViewById(R.id.txt_device_address)).getText().toString());

        // The fuel-cut screen in front pauses tracking; back on it, polling goes on.
        menu(live, R.id.fuel_cut);
        assertEquals(LockActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // The trail size before leaving is the baseline the resumed polling must grow past.
        int points = trail.getPoints().size();
        back(live);
        assertFalse(live.isFinishing());
        await(() -> trail.getPoints().size() > points);
    }

    @Test
    public void liveTrackingWithoutAFixOpensAndKeepsTheLastFixThenStopsListeningToGpsWhenLeft() throws Exception {
        // With location permission granted, enabled GPS and a last known fix, the screen can
        // register for GPS updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(12.97);
        phone.setLongitude(77.59);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        // The Delivery Truck has no position, so its live screen opens with no marker, and the
        // test then leaves it.
        server.state().noPosition(2);
        MyDeviceListActivity list = myVehicles();
        row(list.recyclerView, "Delivery Truck").findViewById(R.id.mapFrameLayout).performClick();
        LiveSingleTrackingActivity unplaced = start(LiveSingleTrackingActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(map(unplaced).getMarkers().isEmpty());
        leave(unplaced);

        row(list.recyclerView, "City Car").findViewById(R.id.mapFrameLayout).performClick();
        LiveSingleTrackingActivity live = start(LiveSingleTrackingActivity.class, shadowOf(list).getNextStartedActivity());
        // Opening live tracking for the City Car registers at least one GPS listener.
        assertFalse(shadowOf(gps).getLocationUpdateListeners().isEmpty());
        // answerWith returns the requests the server sees; the polls answer City Car with empty
        // coordinates.
        List<String> polls = answerWith("{\"status\":1,\"device\":{\"id\":1,\"name\":\"City Car\",\"latitude\":\"\",\"longitude\":\"\"}}");
        // Waiting for a track request for device 1 makes sure the empty answer was actually
        // received.
        await(() -> polls.stream().anyMatch(r -> r.contains("api/track?device_id=1")));
        awaitAnswers();
        GoogleMap map = map(live);
        // The marker from the earlier fix is still present after the empty poll, so the last
        // position is kept.
        map.performMarkerClick(map.getMarkers().get(0));
        // Tapping the marker fills the distance field with two decimals, for example "3.45".
        assertTrue(((TextView) live.findViewById(R.id.txt_distance)).getText().toString().matches("\\d+\\.\\d\\d"));
        leave(live);
        // Leaving the screen must unregister every GPS listener it added.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void historyDrawsTheRouteWithStopsAndPlaysItBackToTheEnd() throws Exception {
        // A zone in which the range ends at 12:55, in the 12 o'clock hour, which a 12-hour clock reads as after midnight.
        long day = 86400000L, noon = ((12 * 60 + 57) * 60000L - System.currentTimeMillis() % day + day) % day;
        // The raw offset is 12:57 minus the current UTC time of day; the added day keeps it
        // non-negative before the modulo, and an offset over 12 hours is moved back by a day.
        // Example: at 20:00 UTC the raw value is 16:57, which becomes minus 7:03, so local time is
        // 12:57.
        TimeZone.setDefault(new SimpleTimeZone((int) (noon > day / 2 ? noon - day : noon), "Noon"));
        MyDeviceListActivity list = myVehicles();
        DeviceHistoryActivity history = start(DeviceHistoryActivity.class, action(list, row(list.recyclerView, "City Car"), "History"));
        Calendar to = Calendar.getInstance();
        // The range ends two minutes before now, at 12:55, and starts 150 minutes earlier, at
        // 10:25.
        to.add(Calendar.MINUTE, -2);
        Calendar from = (Calendar) to.clone();
        from.add(Calendar.MINUTE, -150);
        pick(history, R.id.fromDateTextView, R.id.fromTimeTextView, from);
        pick(history, R.id.toDateTextView, R.id.toTimeTextView, to);
        ((TextView) history.findViewById(R.id.txt_stop_duration)).setText("3");
        history.findViewById(R.id.btn_search).performClick();
        ViewPager pager = history.findViewById(R.id.viewPagerVertical);
        // A successful search moves the pager to page 1, the map page.
        await(() -> pager.getCurrentItem() == 1);
        assertEquals("City Car", history.getTitle().toString());

        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The same history is requested straight from the API, with the same range formatted in
        // the default zone, to learn the route the screen should draw.
        JsonObject answer = ServiceLoader.createService(AppService.class).getHistory("Bearer " + Util.getApiKey(app()), 1,
                form.format(from.getTime()), form.format(to.getTime()), "3", Util.getMobileId(app())).execute().body();
        JsonArray route = answer.getAsJsonArray("route");
        // JsonElement.toString gives the value's JSON text, so this matches when route_length is a
        // JSON number.
        assertEquals(answer.get("route_length") + " km", text(history, R.id.txt_distance));
        assertEquals(answer.get("stops_duration").getAsString(), text(history, R.id.txt_stops_duration));

        GoogleMap map = map(history);
        history.findViewById(R.id.map_toggle).performClick();
        // Pause and resume halfway through a segment: the next step waits for that segment's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int drawn = map.getPolylines().size();
        history.findViewById(R.id.map_toggle).performClick();
        history.findViewById(R.id.map_toggle).performClick();
        // Pausing and resuming halfway through a segment adds no line at once.
        assertEquals(drawn, map.getPolylines().size());
        // Playback gets route.size() + 5 seconds, which the test expects to be enough to reach the
        // route's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(route.size() + 5));
        List<Polyline> lines = map.getPolylines();
        // One polyline for each consecutive pair of fixes gives route.size() - 1 lines.
        assertEquals(route.size() - 1, lines.size());
        LatLng end = point(route.get(route.size() - 1).getAsJsonObject());
        assertEquals(end, lines.get(lines.size() - 1).getPoints().get(1));
        // The moving marker ends at the last fix it drove into: a step into a standstill does not move it.
        int moved = route.size() - 1;
        while (moved > 0 && route.get(moved).getAsJsonObject().get("speed").getAsInt() == 0) moved--;
        // Markers are sorted by title: "Time : " marks a stop, "Route End" marks the end and
        // "title" is the moving marker.
        List<Marker> stops = new ArrayList<>();
        int ends = 0;
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().startsWith("Time : ")) {
                stops.add(m);
            } else if (m.getTitle().equals("Route End")) {
                ends++;
                assertEquals(end, m.getPosition());
            } else if (m.getTitle().equals("title")) {
                // The moving marker is compared only to 1e-3 degrees, which leaves room for where
                // the animation settles.
                assertEquals(point(route.get(moved).getAsJsonObject()).latitude, m.getPosition().latitude, 1e-3);
            }
        }
        assertEquals(1, ends);
        JsonObject beforeEnd = route.get(route.size() - 2).getAsJsonObject();
        // The gauge and the speed text show the second-to-last fix, the start of the final step.
        assertEquals(beforeEnd.get("speed").getAsInt(), ((CustomGauge) history.findViewById(R.id.gauge)).getValue());
        assertEquals(beforeEnd.get("speed").getAsString(), text(history, R.id.txt_speed));
        String time = beforeEnd.get("dt_tracker").getAsString().substring(11);
        assertTrue(time.startsWith("12:"));
        // A fix at "12:..." must read as "12:... PM", the case a 12-hour clock could mistake for
        // after midnight.
        assertTrue(text(history, R.id.txt_time).endsWith(time + " PM"));

        int events = 0;
        for (int i = 0; i < route.size(); i++) {
            events += route.get(i).getAsJsonObject().has("event") ? 1 : 0;
        }
        assertTrue(events > 0);
        // Every fix that carries an "event" key becomes a stop marker, so the two counts must
        // match.
        assertEquals(events, stops.size());
        map.performMarkerClick(stops.get(0));
        await(() -> text(history, R.id.txt_marker_address).startsWith("Near "));
        // Tapping a stop fills in its address and a duration counted in minutes.
        assertTrue(text(history, R.id.txt_marker_duration).contains("min"));
    }

    @Test
    public void historyOfAnEmptyRangeShowsTheServersMessageAndStaysOnTheForm() {
        // A 30-minute range for the Scooter gets an empty history, and the server's message is
        // shown as a toast.
        DeviceHistoryActivity history = historyForm("Scooter", 30, "5");
        history.findViewById(R.id.btn_search).performClick();
        await(() -> "No history for Scooter in this period".equals(ShadowToast.getTextOfLatestToast()));
        // The pager stays on page 0, the form.
        assertEquals(0, ((ViewPager) history.findViewById(R.id.viewPagerVertical)).getCurrentItem());
    }

    @Test
    public void playbackStopsOnBackToTheFormAndWhenTheScreenCloses() {
        DeviceHistoryActivity history = historyForm("City Car", 90, "3");
        ViewPager pager = history.findViewById(R.id.viewPagerVertical);
        GoogleMap map = map(history);
        // The first pass leaves playback with back; the second leaves the whole screen.
        for (int leaving = 0; leaving < 2; leaving++) {
            history.findViewById(R.id.btn_search).performClick();
            await(() -> pager.getCurrentItem() == 1);
            history.findViewById(R.id.map_toggle).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            int drawn = map.getPolylines().size();
            if (leaving == 0) {
                history.onBackPressed();
                // Back returns the toggle to its "Start" tag, so playback has stopped.
                assertEquals("Start", history.findViewById(R.id.map_toggle).getTag());
            } else {
                leave(history);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Ten idle seconds after leaving add no lines, which shows playback is not still
            // running.
            assertEquals(drawn, map.getPolylines().size());
        }
    }

    /** The vehicle's history form, filled from the given minutes ago up to now. */
    private DeviceHistoryActivity historyForm(String vehicle, int minutes, String stopDuration) {
        MyDeviceListActivity list = myVehicles();
        DeviceHistoryActivity history = start(DeviceHistoryActivity.class, action(list, row(list.recyclerView, vehicle), "History"));
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MINUTE, -minutes);
        pick(history, R.id.fromDateTextView, R.id.fromTimeTextView, from);
        ((TextView) history.findViewById(R.id.txt_stop_duration)).setText(stopDuration);
        return history;
    }

    private static LatLng point(JsonObject p) {
        // The route fixes carry latitude and longitude as JSON values that getAsDouble can read.
        return new LatLng(p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets a date and a time through the form's pickers, as the user does. */
    private static void pick(DeviceHistoryActivity history, int date, int time, Calendar c) {
        history.findViewById(date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate are both zero-based, so the month passes through
        // unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        history.findViewById(time).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes the 24-hour HOUR_OF_DAY, whatever clock format the dialog displays.
        t.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
