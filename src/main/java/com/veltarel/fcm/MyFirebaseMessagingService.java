/*
 * Receives Firebase Cloud Messaging pushes and, only while a user is logged in, turns each one
 * into a system notification that opens LoginActivity when tapped. A push without a data map uses
 * its notification payload's title and body. A push with data takes the title and body from the
 * map, and first acknowledges the push to the server through fcmAck when it carries a
 * "notification_id" and an API key is stored. Both paths post on the same channel with
 * notification id 0, so each new notification replaces the one shown before.
 */
package com.veltarel.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.BuildConfig;
import com.veltarel.R;
import com.veltarel.activities.LoginActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.util.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The channel id and name are used for every notification. On Android O and later the channel
     * is created before each post; creating an existing id again does not reset its settings.
     */
    final String ANDROID_CHANNEL_ID = "com.trackworld.gps.ANDROID";
    final String ANDROID_CHANNEL_NAME = "com.trackworld.gps.ANDROID_CHANNEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Util.isLoggedIn(this)) {

            // A push with an empty data map is shown from its notification payload, and a missing
            // title falls back to "Notification".
            if (remoteMessage.getData() == null || remoteMessage.getData().isEmpty()) {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } else {

                Map<String, String> data = remoteMessage.getData();
                if (data != null && data.size() > 0) {
                    sendExtraNotification(data);
                }
            }

        }

    }

    private void sendNotification(String title, String body) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is a random value from 0 to 99, so two notifications can share it.
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        int requestCode = (int) (Math.random() * 100);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(title == null ? "Notification" : title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // Priority matters only below Android O; from O on, the channel's IMPORTANCE_DEFAULT
        // decides how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendExtraNotification(Map<String, String> data) {
        String notificationId = data.get("notification_id");
        // The acknowledgement is enqueued before the notification is built and is not awaited. It
        // needs both an id in the data and a stored API key.
        if (notificationId != null) {
            if (Util.getApiKey(this.getBaseContext()) != null) {
                fcmAck(this.getBaseContext(), notificationId);
            }
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(data.get("title") != null ? data.get("title") : "Vehicle")
                .setContentText(data.get("body") != null ? data.get("body") : "Vehicle Message")
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this.getBaseContext(), LoginActivity.class);
        int requestCode = (int) (Math.random() * 100);
        // FLAG_UPDATE_CURRENT keeps a matching pending intent reusable, unlike the one-shot intent
        // used for pushes without data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0, notificationBuilder.build());


    }


    /**
     * Tells the server this install received the given notification, sending the version code and
     * mobile id with the stored API key. handleLogin is false, so a 101 error code shows an
     * "Invalid username/password" toast instead of opening the login screen. The reply body goes
     * unused.
     */
    public static void fcmAck(Context context, String notificationId) {
        final AppService service = ServiceLoader.createService(AppService.class);
        String apiKey = Util.getApiKey(context);
        String uid = Util.getMobileId(context);
        Call<JsonObject> call = service.fcmACK("Bearer " + apiKey, notificationId, BuildConfig.VERSION_CODE, uid);
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }
}
