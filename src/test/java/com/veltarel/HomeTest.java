/*
 * Covers the home screen after sign-in. The pie chart reflects the dashboard summary, each tile
 * starts its screen, and the "is_detail" preference switches where the devices tile goes. Opening
 * home also posts the push token and offers an update the server reports. An API key the server
 * rejects clears the session and returns to sign-in.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.firebase.iid.FirebaseInstanceId;
import com.veltarel.activities.DeviceHistoryActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MessageActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.MyDeviceListDetailActivity;
import com.veltarel.activities.SettingsActivity;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class HomeTest extends AppTestCase {
    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the screen
     * started by its own tap.
     */
    private String opened(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chartHoldsDashboardSummaryAndTilesOpenTheirScreens() {
        MainActivity main = open(MainActivity.class, signIn());
        PieChart chart = main.findViewById(R.id.chart1);
        // The summary arrives asynchronously, so the chart has no data until it is answered.
        await(() -> chart.getData() != null);
        Map<String, Float> slices = new HashMap<>();
        for (PieEntry e : chart.getData().getDataSet().getValues()) slices.put(e.getLabel(), e.getY());
        assertEquals(3, slices.size());
        assertEquals(1f, slices.get("Offline"), 0);
        // Three slices sum to 4, the fleet's vehicle count, with one vehicle offline.
        assertEquals(4f, slices.get("Moving") + slices.get("Stopped") + slices.get("Offline"), 0);

        assertEquals(MessageActivity.class.getName(), opened(main, R.id.linear_notifications));
        assertEquals(MyDeviceListActivity.class.getName(), opened(main, R.id.linear_my_devices));
        assertEquals(DeviceHistoryActivity.class.getName(), opened(main, R.id.linear_live_tracking));
        assertEquals(SettingsActivity.class.getName(), opened(main, R.id.linear_settings));
        // With "is_detail" stored as 1, the same devices tile opens the detailed list.
        Util.writeInteger(main, "is_detail", 1);
        assertEquals(MyDeviceListDetailActivity.class.getName(), opened(main, R.id.linear_my_devices));
    }

    @Test
    public void pushRegistrationPostsTokenAndOffersUpdate() {
        // With the server reporting version 5 as the latest, the update dialog appears after
        // sign-in.
        server.state().latestVersionCode = 5;
        MainActivity main = open(MainActivity.class, signIn());
        // The wait is for a dialog that has a title view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.state().lastFcmToken());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) update.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Version 5 of the app is available.", ((TextView) update.findViewById(R.id.txt_message)).getText().toString());
        // Declining closes the dialog and stores "previous_date".
        update.findViewById(R.id.no_action).performClick();
        assertFalse(update.isShowing());
        assertNotNull(Util.readString(app(), "previous_date", null));
    }

    @Test
    public void unknownTokenClearsSessionAndOpensSignIn() {
        signIn();
        // The server does not know "expired", so the next request made with it is rejected.
        Util.setApiKey(app(), "expired");
        open(MainActivity.class, new Intent(app(), MainActivity.class));
        await(() -> !Util.isLoggedIn(app()));
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The stored key is removed along with the session.
        assertNull(Util.getApiKey(app()));
    }
}
