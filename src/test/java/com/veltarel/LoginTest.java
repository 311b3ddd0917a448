package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.util.Util;

import org.junit.Test;

public class LoginTest extends AppTestCase {
    @Test
    public void launcherShowsSignInForm() {
        LoginActivity login = openLogin();
        assertNotNull(login.findViewById(R.id.sign_in_button));
    }

    @Test
    public void signInOpensHomeAndStoresAccount() {
        Intent next = signIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Util.getApiKey(app()));
        MainActivity main = open(MainActivity.class, next);
        assertNotNull(main);
    }
}
