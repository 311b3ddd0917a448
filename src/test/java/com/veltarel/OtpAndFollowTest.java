/*
 * Covers sign-in by one-time code and following a vehicle by tracking code. verify runs
 * HttpService directly with the mobile number and code as extras instead of going through the
 * login form's submit. Each test then checks what sign-in left behind: the stored API key and user
 * object, a fetched setting, the next started activity, toasts, and the server's record of follows
 * for the "demo" account.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.veltarel.activities.MainActivity;
import com.veltarel.service.HttpService;
import com.veltarel.util.DialogAddFollow;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OtpAndFollowTest extends AppTestCase {
    @Test
    public void otpSignInStoresAccountFetchesConfigAndOpensHome() {
        openLogin();
        verify("9000000001", "4321");
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent from Robolectric's queue, so it could not be fetched a second time.
        Intent[] home = new Intent[1];
        await(() -> (home[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        // The stored API key is the key under which the user object is read back.
        String token = Util.getApiKey(app());
        assertEquals("Demo Fleet", Util.getUserObject(app(), token).get("name").getAsString());
        // The refresh setting arrives by a separate request after sign-in, so it is awaited rather
        // than read at once.
        await(() -> Util.readInteger(app(), "live_refresh_timer", 0) == 10);
        open(MainActivity.class, home[0]);
    }

    @Test
    public void wrongOtpShowsTheMessageAndSignsNobodyIn() {
        openLogin();
        verify("9000000001", "1111");
        await(() -> "Error: Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must leave no API key and start no screen.
        assertNull(Util.getApiKey(app()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void followByTrackingCodeShowsTheAnswerAndIsRecorded() {
        MainActivity main = open(MainActivity.class, signIn());
        new DialogAddFollow(main).showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_code)).setText("TRK-1005");
        dialog.findViewById(R.id.add_btn).performClick();
        // The dialog closes as soon as Add is tapped, before the server's answer, which is awaited
        // through the toast.
        assertFalse(dialog.isShowing());
        await(() -> "You are now following Cargo Truck".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("TRK-1005"), server.state().follows("demo"));
    }

    /**
     * handleIntent runs the service's work on the calling thread, so the request starts before
     * verify returns.
     */
    private void verify(String mobile, String otp) {
        Intent intent = new Intent(app(), HttpService.class).putExtra("mobile_no", mobile).putExtra("otp", otp);
        Robolectric.buildIntentService(HttpService.class, intent).create().handleIntent();
    }
}
