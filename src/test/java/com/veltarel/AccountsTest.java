/*
 * Drives the home screen's navigation drawer and account header under Robolectric, checking which
 * screen each entry starts and how the stored "accounts" object and the active API key change. The
 * private helpers open the drawer, tap a labelled entry, and fetch the next started intent from
 * the activity or the application. Each test starts from open and signIn except the no-account
 * test, which starts from openLogin.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.AddAccountActivity;
import com.veltarel.activities.DeviceHistoryActivity;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.LiveTrackingActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.MessageActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.PoiListActivity;
import com.veltarel.activities.SettingsActivity;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The drawer, the account header's add / switch / manage entries, and logout. */
public class AccountsTest extends AppTestCase {
    /** Opens the drawer without animation and taps the row that shows the label. */
    private void tapDrawer(Activity activity, String label) {
        DrawerLayout layout = activity.findViewById(R.id.material_drawer_layout);
        // Opened with animate false so the drawer is open at once and drawerItem can find the
        // label without waiting.
        layout.openDrawer(activity.findViewById(R.id.material_drawer_slider_layout), false);
        drawerItem(activity, label);
    }

    private void tapAccountHeader(Activity activity, String label) {
        // The header is clicked first so the account entries (add, switch, manage) are in the
        // drawer when the label is looked up.
        activity.findViewById(R.id.material_drawer_account_header).performClick();
        tapDrawer(activity, label);
    }

    /**
     * Checks the activity's shadow first and falls back to the application's, since a screen may
     * be started through either context; returns null when neither recorded a start.
     */
    private Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = open(MainActivity.class, signIn());
        Object[][] items = {{"Home", MainActivity.class}, {"My Vehicles", MyDeviceListActivity.class}, {"Eagle View", LiveTrackingActivity.class},
                {"History", DeviceHistoryActivity.class}, {"Point Of Interests", PoiListActivity.class}, {"Notifications", MessageActivity.class},
                {"Settings", SettingsActivity.class}, {"Support", AboutUsActivity.class}};
        // Each pass taps one entry and asserts the started class; the label is the assertion
        // message, so a failure names the entry.
        for (Object[] item : items) {
            tapDrawer(main, (String) item[0]);
            assertEquals(item[0].toString(), ((Class<?>) item[1]).getName(), started(main).getComponent().getClassName());
        }
        // Reports is tapped first so its sub-entry can be tapped; the resulting intent carries the
        // lower-cased label as its type extra.
        tapDrawer(main, "Reports");
        tapDrawer(main, "Trip Summary");
        Intent report = started(main);
        assertEquals(EventViewerActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("trip summary", report.getStringExtra("type"));
    }

    @Test
    public void addedAccountCanBePickedAndSwitchesTheToken() {
        MainActivity main = open(MainActivity.class, signIn());
        String first = Util.getApiKey(app());
        tapAccountHeader(main, "Add Account");
        AddAccountActivity add = open(AddAccountActivity.class, started(main));
        ((EditText) add.findViewById(R.id.txt_username)).setText("fleet2");
        ((EditText) add.findViewById(R.id.txt_password)).setText("fleet456");
        add.findViewById(R.id.btn_add_account).performClick();
        MainActivity home = open(MainActivity.class, nextStarted(add));
        JsonObject accounts = Util.readObject(JsonObject.class, app(), "accounts", null);
        // Exactly two entries after the add, and the active key is still the first one: adding
        // does not switch accounts.
        assertEquals(2, accounts.size());
        assertEquals(first, Util.getApiKey(app()));

        tapAccountHeader(home, "Second Fleet");
        String second = null;
        // Accounts are keyed by token: the entry named "Second Fleet" gives the key that picking
        // it must make active.
        for (Map.Entry<String, JsonElement> e : accounts.entrySet())
            if (e.getValue().getAsJsonObject().get("name").getAsString().equals("Second Fleet")) second = e.getKey();
        assertEquals(second, Util.getApiKey(app()));
        MainActivity switched = open(MainActivity.class, started(home));
        PieChart chart = switched.findViewById(R.id.chart1);
        // The chart fills asynchronously, so the test waits for data before checking that the
        // slice values sum to exactly 1.
        await(() -> chart.getData() != null);
        assertEquals(1f, chart.getData().getDataSet().getValues().stream().mapToDouble(e -> e.getY()).sum(), 0);
    }

    @Test
    public void removingTheLastAccountLogsOut() {
        MainActivity main = open(MainActivity.class, signIn());
        tapAccountHeader(main, "Manage Account");
        ManageAccountActivity manage = open(ManageAccountActivity.class, started(main));
        ListView list = manage.findViewById(R.id.list);
        // Builds the list rows under Robolectric so getChildAt(0) returns a real row.
        shadowOf(list).populateItems();
        assertEquals("Demo Fleet", ((TextView) list.getChildAt(0).findViewById(R.id.txt_account)).getText().toString());
        list.getChildAt(0).findViewById(R.id.txt_account_settings).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The popup's content is searched depth-first for its first ListView, and position 0 is
        // clicked with a null view.
        ListView menu = find(popup.getContentView(), ListView.class);
        menu.performItemClick(null, 0, 0);
        Intent next = nextStarted(manage);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Util.isLoggedIn(app()));
    }

    @Test
    public void withNoAccountStoredAScreenSendsToSignInAndTheAccountCheckLogsOut() {
        openLogin();
        // Opening the home screen with no signed-in account must start LoginActivity.
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK empties the back stack only together with NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(Util.getUserObject(app(), "token"));
        // Removing an account that is not stored returns false, and checkAccountContain still
        // shows the logout toast.
        assertFalse(Util.removeAccount(app(), "token"));
        Util.checkAccountContain(app());
        assertEquals("Please wait,You are being logged out", ShadowToast.getTextOfLatestToast());
        ManageAccountActivity manage = open(ManageAccountActivity.class, new Intent(app(), ManageAccountActivity.class));
        assertEquals(0, ((ListView) manage.findViewById(R.id.list)).getCount());
    }

    /**
     * Pre-order search: returns v itself if it matches, else the first match among its children in
     * order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void logoutClearsDataAndReturnsToSignIn() {
        MainActivity main = open(MainActivity.class, signIn());
        tapDrawer(main, "Logout");
        // Logout completes asynchronously, so the test waits for isLoggedIn to turn false before
        // checking the sign-in screen and that the accounts object is gone.
        await(() -> !Util.isLoggedIn(app()));
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(Util.readObject(JsonObject.class, app(), "accounts", null));
    }
}
