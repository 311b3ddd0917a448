/*
 * Static helpers that each send one authenticated request through an AppService built by
 * ServiceLoader and handle the answer later in a DataCallback. Most prefix the stored or given API
 * key with "Bearer " and attach the mobile id from Util. Each success handler first passes the
 * body to Util.validateResponseStatus and only then shows a toast, stores a value, opens the login
 * screen or shows a dialog. No failure handler takes any visible action. hitFcm relies on
 * updateShow, which reads the stored "previous_date" to decide whether an update dialog may
 * appear.
 */
package com.veltarel.common.Utility;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.AppUpdateDialog;
import com.veltarel.BuildConfig;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.ServiceListActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class Utility {
    /**
     * Switches all alerts of one device on or off; 1 is reported as on and any other value as off.
     * handleLogin is true, so a 101 error code from the server opens the login screen instead of
     * showing a toast.
     */
    public static void updateAlertStatus(Context context, int deviceId, int alert) {
        final AppService service = ServiceLoader.createService(AppService.class);

        Call<JsonObject> call = service.updateAlerts("Bearer " + Util.getApiKey(context), deviceId, alert, Util.getMobileId(context));
        call.enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                boolean status = Util.validateResponseStatus(object, context);
                if (status) {
                    Toast.makeText(context, alert == 1 ? "Alerts On" : "Alerts Off", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }

    /**
     * The toast appears at once, before any answer. Local data is cleared only after a validated
     * reply, so a failed request leaves the session in place.
     */
    public static void logout(Context context, String apiKey, String mobileId) {
        Toast.makeText(context, "Please wait,You are being logged out", Toast.LENGTH_SHORT).show();
        final AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.logout("Bearer " + apiKey, BuildConfig.VERSION_CODE, mobileId);
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                boolean status = Util.validateResponseStatus(object, context);
                if (status) {
                    Util.clearAllData(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK makes the login screen the only activity
                    // in a fresh task, so Back cannot return to the old session's screens;
                    // NEW_TASK also lets a non-activity context start it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }

    /**
     * @param alertType alert type
     * @param status    alert status
     */
    public static void updateDeviceAlert(Context context, String authorization, int deviceId, String alertType, String value, int status) {
        // Unlike the other helpers, the authorization value is sent exactly as given, with no
        // "Bearer " prefix added.
        final AppService service = ServiceLoader.createService(AppService.class);
        String mobileId = Util.getMobileId(context);
        Call<JsonObject> call = service.updateDeviceAlerts(authorization, deviceId, alertType, value, status, mobileId);
        call.enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void failure(Throwable t) {

                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject object = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                if (Util.validateResponseStatus(object, context)) {
                    // The "defence" type has its own wording. Any other type is named from its
                    // key: "over_speed" with status 1 becomes "over speed", which is passed
                    // through Util.capitalizeAllWords before " Alert On" is added.
                    if (alertType.equals("defence")) {
                        Toast.makeText(context, status == 1 ? "Anti Theft Alert On" : "Anti Theft Alert Off", Toast.LENGTH_SHORT).show();
                    } else {
                        String alertName = alertType.replace("_", " ");
                        Toast.makeText(context, status == 1 ? Util.capitalizeAllWords(alertName) + " Alert On" : Util.capitalizeAllWords(alertName) + " Alert Off", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Registers the FCM token with the server, along with the version code, device, mobile id,
     * whether the system allows notifications (1 or 0), the mute setting, the package name and the
     * platform. showDialog only controls display; the update dialog is built even when it is
     * false.
     */
    public static void hitFcm(final Context context, final String apiKey, String fcmToken, boolean showDialog) {
        final AppService service = ServiceLoader.createService(AppService.class);
        // -1 is sent while no mute setting is stored. A "mute" value in a validated reply is saved
        // back under this key, so the next call sends the server's value.
        int muteNotifications = Util.readInteger(context, "mute_notifications", -1);
        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        Call<JsonObject> call = service.postFcm("Bearer " + apiKey, fcmToken, BuildConfig.VERSION_CODE,
                Util.getDevice(context), Util.getMobileId(context), areNotificationsEnabled ? 1 : 0, "fcm",
                muteNotifications, context.getPackageName(), "android");
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                boolean status = Util.validateResponseStatus(object, context);

                if (status) {
                    boolean hasMuteKey = Util.validateResponseKey(object, "mute");
                    if (hasMuteKey) {
                        Util.writeInteger(context, "mute_notifications", object.get("mute").getAsInt());
                    }
                }

                // The update check is independent of the status check above. Any body with both
                // "app_update" and "app_link" builds a dialog, and the title and message stay
                // empty when absent.
                if (Util.validateResponseKey(object, "app_update") && Util.validateResponseKey(object, "app_link")) {
                    String title = "";
                    String message = "";
                    if (Util.validateResponseKey(object, "app_message")) {
                        message = object.get("app_message").getAsString();
                    }
                    if (Util.validateResponseKey(object, "app_title")) {
                        title = object.get("app_title").getAsString();
                    }
                    AppUpdateDialog appUpdateDialog = new AppUpdateDialog(context, object.get("app_update").getAsInt(), title, message, object.get("app_link").getAsString());
                    if (updateShow(context)) {
                        if (showDialog) {
                            appUpdateDialog.showDialog();
                        }
                    }
                }
            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }

    /**
     * service_id 0 creates a new record; any other id updates that record. A null intervalType
     * throws NullPointerException before any request is made.
     */
    public static void saveAndUpdateService(Context context, int service_id, String name, int deviceId, String interval, String intervalType, String intervalUnit, String lastServiceAt, String triggerMargin, int isActive, int isDue) {
        final AppService service = ServiceLoader.createService(AppService.class);
        String apiKey = Util.getApiKey(context);
        String mobileId = Util.getMobileId(context);
        Call<JsonObject> call = null;

        // Both branches lowercase intervalType; only updateService also sends the record id.
        if (service_id == 0) {
            call = service.saveService("Bearer " + apiKey, name, deviceId, interval, intervalType.toLowerCase(), intervalUnit, lastServiceAt, triggerMargin, isActive, isDue, mobileId);
        } else {
            call = service.updateService("Bearer " + apiKey, service_id, name, deviceId, interval, intervalType.toLowerCase(), intervalUnit, lastServiceAt, triggerMargin, isActive, isDue, mobileId);
        }

        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                boolean status = Util.validateResponseStatus(object, context);
                // The server's message is shown only when the status validates and the key exists;
                // the list refetch below runs either way.
                if (status) {
                    boolean flag = Util.validateResponseKey(object, "message");
                    if (flag) {
                        Toast.makeText(context, object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The services list refetches once the update has answered.
                if (context instanceof ServiceListActivity) ((ServiceListActivity) context).getServices();
            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }

    /**
     * Hands the whole config body to Util.updateConfig. Any exception it throws is caught and
     * printed rather than escaping the callback. handleLogin is true, so a 101 error code opens
     * the login screen.
     */
    public static void updateConfig(final Context context, String apiKey) {
        final AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.getConfig("Bearer " + apiKey);
        call.enqueue(new DataCallback<JsonObject>(context, true) {
            @Override
            protected void success(Response<JsonObject> response) {
                try {
                    JsonObject object = response.body();
                    Util.updateConfig(context, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }


    /**
     * Returns true when no "previous_date" is stored, or when the stored instant falls before the
     * start of today. Formatting today as yyyy-MM-dd and parsing it back drops the time of day, in
     * the default time zone. For example, yesterday 18:00 compares below today 00:00 and gives
     * true, while today 09:00 compares above it and gives false. A ParseException also gives
     * false.
     */
    private static boolean updateShow(Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date previous_date = null;
        try {
            previous_date = Util.readObject(Date.class, context, "previous_date", null);
            Date date = new Date();
            int compare = 0;
            if (previous_date != null) {
                compare = previous_date.compareTo(df.parse(df.format(date)));
            }
            if (previous_date != null) {
                if (compare < 0) {
                    return true;
                }
            } else {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
