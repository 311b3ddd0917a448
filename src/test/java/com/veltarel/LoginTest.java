/*
 * Tests the sign-in screen against the test server. It checks that the country spinners are
 * filled, that a selected country shows its dialling code, and that a good sign-in stores the
 * account and opens home. It covers an existing session skipping the form, a rejected password or
 * empty username that leaves the user on the form, and a dead server whose progress dialog still
 * closes. It also tests the forgot-password dialog and the legal link that opens the terms page.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltarel.activities.LegalActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    @Test
    public void launcherShowsSignInForm() {
        LoginActivity login = openLogin();
        assertNotNull(login.findViewById(R.id.sign_in_button));
        int countries = login.getResources().getStringArray(R.array.country_array).length;
        // Both spinners hold one entry per country in R.array.country_array.
        assertEquals(countries, ((Spinner) login.findViewById(R.id.credentailsDeviceSpinner)).getCount());
        assertEquals(countries, ((Spinner) login.findViewById(R.id.otpCountrySpinner)).getCount());
        assertTrue(((TextView) login.findViewById(R.id.txt_legal)).getText().toString().contains("Privacy Policy"));
    }

    @Test
    public void otpCountryShowsItsDiallingCode() {
        Spinner otp = openLogin().findViewById(R.id.otpCountrySpinner);
        int zimbabwe = ((ArrayAdapter<String>) otp.getAdapter()).getPosition("Zimbabwe");
        otp.setSelection(zimbabwe);
        // The closed spinner shows the selected country's dialling code, "+263", rather than its
        // name.
        View shown = otp.getAdapter().getView(otp.getSelectedItemPosition(), null, otp);
        assertEquals("+263", ((TextView) shown.findViewById(R.id.tv_tinted_spinner)).getText().toString());
    }

    @Test
    public void signInOpensHomeAndStoresAccount() {
        Intent next = signIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Util.getApiKey(app()));
        // The user object is stored under the API key and holds the name the server returned.
        assertEquals("Demo Fleet", Util.getUserObject(app(), Util.getApiKey(app())).get("name").getAsString());
        // Opening home with the returned intent checks that it starts.
        open(MainActivity.class, next);
    }

    @Test
    public void signedInUserStartsAtHome() {
        signIn();
        // A second launch finds the stored session, starts home and finishes the form.
        LoginActivity again = openLogin();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // The toast shows the server's own message, so the wait ends once it is answered.
        await(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Util.isLoggedIn(app()));
    }

    @Test
    public void unreachableServerLeavesTheFormUsable() {
        LoginActivity login = openLogin();
        // The server is stopped before the tap, so the sign-in request fails.
        server.stop();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The progress dialog shows as soon as the button is tapped, and the failure must dismiss
        // it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyUsernameShowsItsToast() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        // Validation runs before any request, so the toast is checked without waiting.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheAnswer() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_email)).setText("demo");
        dialog.findViewById(R.id.add_btn).performClick();
        await(() -> "Password reset instructions have been sent to demo@fleet.test".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void legalLinkOpensLegalPage() {
        LoginActivity login = openLogin();
        TextView legal = login.findViewById(R.id.txt_legal);
        Spanned text = (Spanned) legal.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link's text reads "Term & Conditions", while the page it opens is titled
        // "Terms & Conditions".
        assertEquals("Term & Conditions", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(legal);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LegalActivity.class.getName(), next.getComponent().getClassName());
        LegalActivity page = open(LegalActivity.class, next);
        // The main looper is idled so the WebView's load has run before its URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.url_legal_terms), shadowOf((WebView) page.findViewById(R.id.help_webview)).getLastLoadedUrl());
        assertEquals("Terms & Conditions", ((TextView) page.findViewById(R.id.txt_term_privacy)).getText().toString());
    }
}
