/*
 * Robolectric tests of the vehicle list and of its card variant. The tests cover the status colour
 * filters, text search on the name and the address, the pull to refresh, the anti-theft toggle,
 * and switching between the two layouts through the stored "is_detail" flag. Several tests replace
 * the server's next answer to reach edge cases: an empty fleet and an icon file named without an
 * extension. The last test drives the card screen's lifecycle offline to show that a filter tap
 * before any data arrives is accepted and that the offline retry does not run while the screen is
 * paused. The two private helpers type a search query into the toolbar and drag a finger across a
 * view in even steps.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.MyDeviceListDetailActivity;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class VehicleListTest extends VehicleTestCase {
    @Test
    public void listShowsFleetAndFiltersNarrowIt() throws Exception {
        MyDeviceListActivity list = myVehicles();
        List<String> names = texts(list.recyclerView, R.id.txt_device);
        // The status column lines up with the name column by index, so the Scooter's status is
        // found through its name's position.
        assertEquals("Offline", texts(list.recyclerView, R.id.txt_device_status).get(names.indexOf("Scooter")));
        list.findViewById(R.id.filter_floating_button).performClick();
        // The red filter leaves only the vehicle whose status is Offline.
        list.findViewById(R.id.filter_btn_red).performClick();
        assertEquals("[Scooter]", texts(list.recyclerView, R.id.txt_device).toString());
        list.findViewById(R.id.filter_floating_button).performClick();
        // The query "truck" matches "Delivery Truck" despite the capital T, so search ignores
        // case.
        search(list, "truck");
        assertEquals("[Delivery Truck]", texts(list.recyclerView, R.id.txt_device).toString());

        // A refresh that finds no vehicles empties the list shown.
        answerWith("{\"status\":1,\"devices\":[]}");
        back(list);
        // The adapter count is polled rather than the rows, because an empty list lays out no rows
        // to read.
        await(() -> list.recyclerView.getAdapter().getItemCount() == 0);
    }

    @Test
    public void cardsRefreshAndAntiTheftIsStored() {
        MyDeviceListActivity list = myVehicles();
        // Choosing the card layout stores is_detail = 1 and starts the card screen, which is
        // launched next.
        menu(list, R.id.detail_view);
        // The fallback passed to readInteger is the opposite of the expected value here and below,
        // so each check passes only if the key was written.
        assertEquals(1, Util.readInteger(app(), "is_detail", 0));
        MyDeviceListDetailActivity cards = start(MyDeviceListDetailActivity.class, shadowOf(list).getNextStartedActivity());
        RecyclerView rv = cards.findViewById(R.id.recyclerView);
        SwipeRefreshLayout pull = cards.findViewById(R.id.SwipeContainer);
        // The card screen shows its refresh spinner while loading; the test waits both for the
        // spinner to stop and for the four cards.
        await(() -> !pull.isRefreshing() && rows(rv).size() == 4);
        assertTrue(texts(rv, R.id.txt_device_address).get(0).startsWith("Near "));

        View truck = row(rv, "Delivery Truck");
        assertEquals(View.INVISIBLE, truck.findViewById(R.id.img_defence).getVisibility());
        // A 600-pixel drag to the right opens the card's swipe layout and shows the anti-theft
        // action behind it.
        drag(truck.findViewById(R.id.swipe_layout), 600, 0);
        truck.findViewById(R.id.linear_defence).performClick();
        await(() -> "Anti Theft Alert On".equals(ShadowToast.getTextOfLatestToast()));

        // A 900-pixel downward drag from the top starts the pull to refresh.
        drag(pull, 0, 900);
        assertTrue(pull.isRefreshing());
        // The spinner's settle animation calls the listener when drawn; this host draws no frames.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        await(() -> !pull.isRefreshing());
        // After the refresh, only the truck shows the anti-theft icon, so the switch was stored on
        // the server and read back for that vehicle alone.
        assertEquals(View.VISIBLE, row(rv, "Delivery Truck").findViewById(R.id.img_defence).getVisibility());
        assertEquals(View.INVISIBLE, row(rv, "City Car").findViewById(R.id.img_defence).getVisibility());
        menu(cards, R.id.list_view);
        assertEquals(0, Util.readInteger(app(), "is_detail", 1));
        // Choosing the list layout writes 0 and starts the plain list screen again.
        assertEquals(MyDeviceListActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchByAddressCombinesWithStatusFilter() {
        MyDeviceListActivity list = myVehicles();
        menu(list, R.id.detail_view);
        MyDeviceListDetailActivity cards = start(MyDeviceListDetailActivity.class, shadowOf(list).getNextStartedActivity());
        RecyclerView rv = cards.findViewById(R.id.recyclerView);
        await(() -> rows(rv).size() == 4);
        // The search term is the truck's own card address, looked up through the name column's
        // index.
        String address = texts(rv, R.id.txt_device_address).get(texts(rv, R.id.txt_device).indexOf("Delivery Truck"));
        cards.findViewById(R.id.filter_floating_button).performClick();
        cards.findViewById(R.id.filter_btn_yellow).performClick();
        search(cards, address.toUpperCase());
        List<String> names = texts(rv, R.id.txt_device);
        assertTrue(names.contains("Delivery Truck"));
        assertFalse(names.contains("Scooter"));
        // Every row left after the yellow filter reads "Stopped", so the yellow filter keeps only
        // stopped vehicles, and the address search does not bring others back.
        assertEquals(names.size(), java.util.Collections.frequency(texts(rv, R.id.txt_device_status), "Stopped"));
        search(cards, "no such vehicle");
        // A query that matches nothing leaves no rows.
        assertTrue(rows(rv).isEmpty());
        cards.findViewById(R.id.filter_floating_button).performClick();
        search(cards, "");
        // After the filter button and an empty query, all four vehicles show again.
        assertEquals(4, rows(rv).size());
        cards.findViewById(R.id.filter_floating_button).performClick();
        // Another tap on the filter button shows the filter panel again, so the button toggles it.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.fabLayout1).getVisibility());
    }

    @Test
    public void iconFileWithoutExtensionShowsItsIconAndStoppedDefaultIsYellow() throws Exception {
        signIn();
        // The only vehicle's icon_file is "van_default", a name with no file extension, and its
        // state is "stopped".
        answerWith("{\"status\":1,\"devices\":[{\"id\":9,\"name\":\"Van Nine\",\"state\":\"stopped\",\"icon_file\":\"van_default\"}]}");
        MyDeviceListActivity list = start(MyDeviceListActivity.class, new Intent(app(), MyDeviceListActivity.class));
        await(() -> list.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals(R.drawable.van_default, VehicleActionsTest.resource(row(list.recyclerView, "Van Nine").findViewById(R.id.image)));
        // For a stopped vehicle the default icon is the yellow car.
        assertEquals(R.drawable.car_1_yellow, Util.changeDefaultIconId(app(), "stopped"));
        menu(list, R.id.detail_view);
        MyDeviceListDetailActivity cards = start(MyDeviceListDetailActivity.class, shadowOf(list).getNextStartedActivity());
        RecyclerView rv = cards.findViewById(R.id.recyclerView);
        await(() -> rows(rv).size() == 1);
        assertEquals(R.drawable.van_default, VehicleActionsTest.resource(row(rv, "Van Nine").findViewById(R.id.image)));
    }

    @Test
    public void cardsTakeAFilterTapBeforeAnyListAndStopRetryingOfflineWhileAway() {
        signIn();
        ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the screen take its offline path from the first load.
        shadowOf(network).setActiveNetworkInfo(null);
        // setup() takes the activity through create, start and resume, so it is live before the
        // filter tap.
        ActivityController<MyDeviceListDetailActivity> screen = Robolectric.buildActivity(MyDeviceListDetailActivity.class).setup();
        MyDeviceListDetailActivity cards = screen.get();
        SwipeRefreshLayout pull = cards.findViewById(R.id.SwipeContainer);
        cards.findViewById(R.id.filter_floating_button).performClick();
        // The filter panel stays hidden after a tap made before any vehicles have loaded.
        assertEquals(View.GONE, cards.findViewById(R.id.fabLayout1).getVisibility());

        // Away from the screen, the offline retry due five seconds later does not run.
        screen.pause();
        // Six seconds is past the five-second retry, so any retry still scheduled would have
        // logged by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ShadowLog.getLogsForTag("DetailActivity").stream().noneMatch(log -> log.msg.equals("No Connection")));
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, resuming the screen loads the four vehicles, so the retry was
        // only held back and still runs.
        screen.resume();
        RecyclerView rv = cards.findViewById(R.id.recyclerView);
        await(() -> !pull.isRefreshing() && rows(rv).size() == 4);
        // The activity is torn down explicitly because it was built outside the test case's own
        // start helper.
        screen.pause().stop().destroy();
    }

    /**
     * setQuery with submit false filters as the text changes, with no search submitted.
     */
    private static void search(android.app.Activity a, String text) {
        ((SearchView) toolbar(a).getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    /** Drags a finger across the view by dx, dy from near its top left. */
    private static void drag(View v, float dx, float dy) {
        // Worked example: with dx = 600, the four moves put x at 160, 310, 460 and 610, 40 ms
        // apart, and the finger lifts at x = 610 at 200 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, 10 + dx * i / 4, 10 + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }
}
