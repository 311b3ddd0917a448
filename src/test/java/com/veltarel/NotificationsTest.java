/*
 * Drives the notification screens through Robolectric: reaching the alert list from Home,
 * narrowing it by type filter and by a vehicle picked from search suggestions, deleting by swipe
 * and by the delete-all menu, one vehicle's alert screen, and push delivery through the messaging
 * service. The private helpers act as a user would, by tapping views, laying out a list so its
 * rows exist, and feeding a synthetic drag gesture. The tests then check both what the screen
 * shows and what the test server recorded for the "demo" account, such as deleted alerts and
 * acknowledgements. The first three tests begin from notifications().
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.messaging.RemoteMessage;
import com.veltarel.activities.DeviceMessageActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MapActivity;
import com.veltarel.activities.MessageActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Notifications: the alerts list with its type filter, vehicle search and deletions; one vehicle's alerts; push messages. */
public class NotificationsTest extends VehicleTestCase {
    /**
     * Signs in, taps the Home notifications tile and starts the MessageActivity that tap
     * requested. It returns the screen only once its list holds at least one alert, so callers can
     * read rows straight away.
     */
    private MessageActivity notifications() {
        MainActivity main = start(MainActivity.class, signIn());
        main.findViewById(R.id.linear_notifications).performClick();
        MessageActivity screen = start(MessageActivity.class, nextStarted(main));
        // The adapter is checked for null first because the list may not have one yet, and
        // getItemCount on it would then throw.
        await(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    /**
     * Takes any Activity so that MessageActivity and DeviceMessageActivity, which both use this
     * view id, can share it.
     */
    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** Opens the filter page, ticks the rows at these positions (R.array.alerts_filter_type order) and confirms. */
    private void filter(Activity screen, int... positions) {
        menu(screen, R.id.action_filter);
        tick(screen, positions);
    }

    /**
     * Works on whatever filter page is open. The positions follow the adapter's row order, and the
     * same number is passed as the row id.
     */
    private void tick(Activity screen, int... positions) {
        ListView types = screen.findViewById(R.id.typeList);
        // ListView only creates child views during layout, and nothing lays it out here, so
        // getChildAt would return null. A fixed 1080 by 3000 pass gives every type row a child
        // view to click.
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 3000);
        for (int p : positions) types.performItemClick(types.getChildAt(p), p, p);
        // Confirming applies the selection. With nothing selected, the vehicle test shows that it
        // toasts instead of filtering.
        screen.findViewById(R.id.txt_confirm).performClick();
    }

    /** Types into the vehicle search, lets the suggestions show, and taps one. */
    private void pickSuggestion(MessageActivity screen, String query, int position) {
        SearchView search = (SearchView) toolbar(screen).getMenu().findItem(R.id.action_search).getActionView();
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        // The lambda clears the query and retypes it on each evaluation, so a lookup that ran
        // before suggestions were ready is triggered again. It holds once there are more than
        // position suggestions; for example, position 1 needs at least two.
        await(() -> {
            search.setQuery("", false);
            search.setQuery(query, false);
            return suggestions.getCount() > position;
        });
        // Builds and binds a view for each suggestion, as a shown dropdown would, since nothing
        // here lays the dropdown out.
        for (int i = 0; i < suggestions.getCount(); i++) suggestions.getView(i, null, null);
        ((SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** Drags the row across the list, as a finger would, and lets the swipe animation end. */
    private static void swipe(RecyclerView list, View row) {
        // Uses the row's vertical centre so that every event of the gesture stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // MotionEvent times are on the uptime clock, so the gesture's timestamps start from it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        // Ten moves 16 ms apart, each 80 px further left: x runs 820, 740, … down to 100 at i =
        // 10, a drag of 800 px from the start at 900.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 900 - 80 * i, y, 0));
        // The lift comes 16 ms after the last move (t + 176) at the same x of 100, so no extra
        // jump is reported.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 100, y, 0));
        // Advances the main looper two seconds of fake time so the swipe-away animation and its
        // removal callback finish before the caller counts items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * An empty list returns false, so a wait on this keeps waiting for rows instead of passing on
     * an empty list. For example, ["Overspeed (92)"] with "Overspeed (" gives true, and [] gives
     * false.
     */
    private static boolean all(List<String> texts, String prefix) {
        for (String s : texts) if (!s.startsWith(prefix)) return false;
        return !texts.isEmpty();
    }

    @Test
    public void notificationsFromHomeOpenTheAlertOnTheMap() {
        MessageActivity screen = notifications();
        assertEquals("Notifications", screen.getTitle().toString());
        // Filter row 0 is expected to leave only rows whose description begins "Overspeed (".
        filter(screen, 0);
        await(() -> all(texts(list(screen), R.id.txt_notification_description), "Overspeed ("));
        View row = rows(list(screen)).get(0);
        String title = ((TextView) row.findViewById(R.id.txt_notification_description)).getText().toString();
        // Tapping the row body opens MapActivity titled with that alert's description.
        row.findViewById(R.id.main_view).performClick();
        MapActivity alert = start(MapActivity.class, nextStarted(screen));
        assertEquals(title, alert.getTitle().toString());
        GoogleMap googleMap = map(alert);
        // The intent carries the latitude as a string extra. The first marker must sit there, to
        // within 1e-9, and show its info window.
        assertEquals(Double.parseDouble(alert.getIntent().getStringExtra("latitude")), googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertTrue(googleMap.getMarkers().get(0).isInfoWindowShown());
    }

    @Test
    public void suggestionPicksTheTappedVehicleAndCombinesWithTypeFilter() {
        MessageActivity screen = notifications();
        // "sc" yields several vehicles; suggestion 0 is expected to be Scooter and suggestion 1
        // School Bus.
        pickSuggestion(screen, "sc", 0);
        await(() -> all(texts(list(screen), R.id.txt_device_name), "Scooter"));
        // Filter row 2 keeps only Ignition alerts, and the vehicle already picked must still
        // apply.
        filter(screen, 2);
        await(() -> all(texts(list(screen), R.id.txt_notification_description), "Ignition"));
        assertTrue(all(texts(list(screen), R.id.txt_device_name), "Scooter"));
        // Picking a different vehicle replaces the vehicle choice but keeps the Ignition type
        // filter.
        pickSuggestion(screen, "sc", 1);
        await(() -> all(texts(list(screen), R.id.txt_device_name), "School Bus"));
        assertTrue(all(texts(list(screen), R.id.txt_notification_description), "Ignition"));
    }

    @Test
    public void swipeDeletesOneAndDeleteAllEmptiesTheList() {
        MessageActivity screen = notifications();
        int before = list(screen).getAdapter().getItemCount();
        // The count drops by one at once, while the server deletion is awaited separately because
        // it arrives asynchronously.
        swipe(list(screen), rows(list(screen)).get(0));
        assertEquals(before - 1, list(screen).getAdapter().getItemCount());
        await(() -> server.state().deletedAlerts("demo").size() == 1);

        // Delete-all asks for confirmation in an AlertDialog, and the positive button carries it
        // out.
        menu(screen, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list(screen).getAdapter().getItemCount() == 0);
        // Clears earlier toasts so the check below sees only what the search produced.
        ShadowToast.reset();
        pickSuggestion(screen, "scoo", 0);
        // Searching a list emptied by delete-all shows a not-found toast and leaves the list
        // empty.
        await(() -> ShadowToast.showedToast("Notifications not found"));
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void vehicleNotificationsFromActionSheet() {
        MyDeviceListActivity vehicles = myVehicles();
        // The vehicle's action sheet entry "Notifications" starts DeviceMessageActivity for that
        // vehicle.
        DeviceMessageActivity screen = start(DeviceMessageActivity.class, action(vehicles, row(vehicles.recyclerView, "Delivery Truck"), "Notifications"));
        assertEquals("Delivery Truck Notifications", screen.getTitle().toString());
        await(() -> all(texts(list(screen), R.id.txt_device_name), "Delivery Truck"));
        int before = list(screen).getAdapter().getItemCount();
        menu(screen, R.id.action_filter);
        // After this select-all tap, confirming is refused with a toast, so here the tap leaves no
        // type selected.
        screen.findViewById(R.id.fill_select_all).performClick();
        ShadowToast.reset();
        screen.findViewById(R.id.txt_confirm).performClick();
        assertTrue(ShadowToast.showedToast("Please Select Atleast One Filter"));
        // Ticking only row 0 narrows the list to Overspeed alerts, which must be fewer than the
        // unfiltered count.
        tick(screen, 0);
        await(() -> all(texts(list(screen), R.id.txt_notification_description), "Overspeed"));
        assertTrue(list(screen).getAdapter().getItemCount() < before);
        // A swipe here deletes on the server too, recorded under the same account.
        swipe(list(screen), rows(list(screen)).get(0));
        await(() -> server.state().deletedAlerts("demo").size() == 1);
    }

    /**
     * Creates a fresh messaging service, hands it one message and reads back the notification
     * posted under id 0. The shadow returns null when nothing was posted under that id, which the
     * signed-out case relies on.
     */
    private Notification deliver(Map<String, String> data, RemoteMessage.Notification notification) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, notification));
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void pushMessageShowsNotificationAndAcknowledges() {
        signIn();
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", "n-42");
        data.put("title", "Overspeed");
        data.put("body", "City Car at 92 km/h");
        // A data-only message: the title and body come from the data map, and notification_id is
        // what the server should see acknowledged.
        Notification shown = deliver(data, null);
        assertEquals("Overspeed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("City Car at 92 km/h", shown.extras.getString(Notification.EXTRA_TEXT));
        await(() -> server.state().acks("demo").contains("n-42"));
    }

    @Test
    public void notificationPayloadShownAndNothingWhenSignedOut() {
        // Before signIn, delivering the same message posts nothing.
        assertNull(deliver(new HashMap<>(), new RemoteMessage.Notification("Ignition On", "School Bus started")));
        signIn();
        Notification shown = deliver(new HashMap<>(), new RemoteMessage.Notification("Ignition On", "School Bus started"));
        assertEquals("Ignition On", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("School Bus started", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
