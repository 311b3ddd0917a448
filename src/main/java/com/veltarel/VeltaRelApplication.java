/*
 * Stores process-wide statics and starts Bugsnag when the process starts. These are the running
 * instance, its application context and a GoogleApiClient that other code sets and reads.
 */
package com.veltarel;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.common.api.GoogleApiClient;

public class VeltaRelApplication extends Application {
    private static VeltaRelApplication mInstance;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static GoogleApiClient mGoogleApiClient;

    private static Context context;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex before anything else runs, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Set first in onCreate because ServiceLoader reads this context in its static
        // initializer.
        context = getApplicationContext();

        mInstance = this;
        super.onCreate();
        // LoginActivity registers a beforeNotify callback; the API key is the manifest's setting.
        Bugsnag.init(this);

    }

    public static VeltaRelApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext()
    {
        return context;
    }

    public static void setClient(GoogleApiClient client) {
        mGoogleApiClient = client;
    }

    public static GoogleApiClient getClient() {
        return mGoogleApiClient;
    }
}
