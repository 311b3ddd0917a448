/*
 * Robolectric tests of the settings screen and the support screen. The first test flips the mute
 * switch and checks three results: the local preference, the confirmation toast and the value the
 * server records. It then follows the link to the alert configuration screen. The second test
 * waits for the support contact details to load and checks that each contact action starts an
 * intent with the matching dial, WhatsApp or mailto data.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.ConfigureDeviceAlertsActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.SettingsActivity;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsSupportTest extends AppTestCase {
    @Test
    public void muteSwitchIsStoredAndSent() {
        MainActivity main = open(MainActivity.class, signIn());
        main.findViewById(R.id.linear_settings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        SwitchCompat mute = settings.findViewById(R.id.switch_alert);
        // The switch must start off; otherwise the single click below would store 0 instead of 1.
        assertEquals(false, mute.isChecked());
        mute.performClick();
        // The preference is written before the click returns, so no await is needed here, unlike
        // for the server's copy below.
        assertEquals(1, Util.readInteger(app(), "mute_notifications", 0));
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        await(() -> server.state().mute("demo") == 1);

        settings.findViewById(R.id.configure_alert_LinerLayout).performClick();
        assertEquals(ConfigureDeviceAlertsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportShowsContactDetailsAndItsActionsFire() {
        signIn();
        AboutUsActivity support = open(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class));
        TextView name = support.findViewById(R.id.tv_name);
        // The contact details arrive asynchronously, so the name is polled before the other fields
        // are read.
        await(() -> "Fleet Support Desk".equals(name.getText().toString()));
        assertEquals("+919000000100", ((TextView) support.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("support@fleet.test", ((TextView) support.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("Bengaluru, Karnataka, 560103", ((TextView) support.findViewById(R.id.tv_address_other)).getText().toString());

        support.findViewById(R.id.img_call).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919000000100", dial.getDataString());
        support.findViewById(R.id.img_whatsapp).performClick();
        // The WhatsApp intent is only checked at its end, where the number is passed as the phone
        // query parameter.
        assertTrue(shadowOf(support).getNextStartedActivity().getDataString().endsWith("phone=+919000000100"));
        support.findViewById(R.id.linearEmail).performClick();
        assertEquals("mailto:support@fleet.test", shadowOf(support).getNextStartedActivity().getDataString());
    }
}
