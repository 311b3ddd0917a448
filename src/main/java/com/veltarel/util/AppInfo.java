/*
 * Holds the current Activity in one shared instance that callers set and read; it starts as null
 * and keeps only the last value.
 */
package com.veltarel.util;

import android.app.Activity;

public class AppInfo {
    public static AppInfo INSTANCE = new AppInfo();
    private Activity currentActivity;

    private AppInfo() {

    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
