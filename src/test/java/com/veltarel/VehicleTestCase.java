package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.model.TwMenu;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The vehicle screens' tests: each starts at sign-in and My Vehicles; screens opened here are closed after the test, so their timers stop. */
public abstract class VehicleTestCase extends AppTestCase {
    private final Map<Activity, ActivityController<?>> opened = new LinkedHashMap<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened.values()) {
            c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.put(c.get(), c);
        return c.get();
    }

    /** The screen comes back to the front, as when the user returns to it. */
    protected void back(Activity screen) {
        opened.get(screen).pause().resume();
    }

    /** The user leaves the screen for good: it pauses, stops and is destroyed. */
    protected void leave(Activity screen) {
        opened.remove(screen).pause().stop().destroy();
    }

    protected MyDeviceListActivity myVehicles() {
        MainActivity main = start(MainActivity.class, signIn());
        main.findViewById(R.id.linear_my_devices).performClick();
        MyDeviceListActivity list = start(MyDeviceListActivity.class, nextStarted(main));
        await(() -> list.recyclerView.getAdapter().getItemCount() == 4);
        return list;
    }

    /** Lays the list out and gives its rows. */
    static List<View> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            if (name.contentEquals(((TextView) row.findViewById(R.id.txt_device)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static Toolbar toolbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.toolbar);
    }

    /** Taps a menu item the screen shows. */
    static void menu(Activity a, int id) {
        Toolbar toolbar = toolbar(a);
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    static GoogleMap map(AppCompatActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Opens the action sheet of the row's vehicle and taps the action; gives the Intent it started. */
    protected Intent action(Activity screen, View row, String name) {
        row.findViewById(R.id.linear_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = find(screen.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((TwMenu) grid.getItemAtPosition(i)).names.equals(name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                close(screen);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        close(screen);
        return null;
    }

    /** Closes the action sheet and lets its closing animation end. */
    private static void close(Activity screen) {
        screen.findViewById(R.id.closeHeader).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(screen.findViewById(R.id.closeHeader));
    }

    /** The last view of the type in the tree (the newest dialog's, when dismissed ones linger). */
    static <V> V find(View v, Class<V> type) {
        V found = type.isInstance(v) ? type.cast(v) : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V child = find(((ViewGroup) v).getChildAt(i), type);
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
