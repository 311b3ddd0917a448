package com.veltarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import trackingserver.TrackingServer;

/** Starts the tracking server's stand-in for each test and drives the app's screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected TrackingServer server;
    private HttpServer other;

    @Before
    public void startServer() throws Exception {
        // On a device Retrofit posts its callbacks to the main thread; it knows the device by the VM's name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        server = TrackingServer.start(0);
        // Picasso keeps one instance for the process, and one made in an earlier test no longer delivers its loads.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void stopServer() {
        server.stop();
        if (other != null) other.stop(0);
    }

    /** Points the app at a server that answers every request with the JSON (answers the stand-in never gives); gives the requests it got. */
    protected List<String> answerWith(String json) throws IOException {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", x -> {
            requests.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(200, body.length);
            try (OutputStream os = x.getResponseBody()) { os.write(body); }
        });
        other.start();
        ServiceLoader.recreate(app(), "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        return requests;
    }

    /** Waits until every request the app sent has been answered and its callback has run. */
    protected void awaitAnswers() {
        Retrofit retrofit = ReflectionHelpers.getStaticField(ServiceLoader.class, "retrofit");
        Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected VeltaRelApplication app() {
        return (VeltaRelApplication) RuntimeEnvironment.getApplication();
    }

    protected String baseUrl() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Idles the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the launcher screen and points the stored base URL at this test's server. */
    protected LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceLoader.recreate(app(), baseUrl());
        return login;
    }

    /** Signs in on the login form and waits for the screen it opens. */
    protected Intent signIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return nextStarted(login);
    }

    protected Intent signIn() {
        return signIn(openLogin(), "demo", "demo123");
    }

    protected Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the drawer row that shows the label (the closed drawer is laid out tall enough to hold every row). */
    protected static void drawerItem(Activity a, String label) {
        RecyclerView list = a.findViewById(R.id.material_drawer_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), label)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    protected static boolean showsText(View v, String text) {
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
