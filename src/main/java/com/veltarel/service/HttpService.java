/*
 * Verifies a one-time code sent with a mobile number, off the main thread. On success it signs the
 * user in and opens the main screen. onHandleIntent reads both extras and hands them to verifyOtp,
 * which creates the API client and sends the request asynchronously. The callback has two failure
 * paths, an error response and a thrown error, each reported by toast. Its success path passes the
 * token to Util.createLogin, updates account and device info, refreshes config, then launches
 * MainActivity.
 */
package com.veltarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.activities.MainActivity;
import com.veltarel.common.Utility.Utility;
import com.veltarel.data.DataCallback;
import com.veltarel.util.Constants;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class HttpService extends IntentService {
    private static String TAG = HttpService.class.getSimpleName();

    public HttpService() {
        super(HttpService.class.getSimpleName());
    }

    /**
     * A null intent is skipped, and a missing extra reaches verifyOtp as null.
     */
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String otp = intent.getStringExtra("otp");
            final String mobile_no = intent.getStringExtra("mobile_no");

            verifyOtp(mobile_no, otp);
        }

    }


    private void verifyOtp(String mobile_no, String otp) {

        final AppService appService = ServiceLoader.createService(AppService.class);
        // The code goes first and the mobile number second, the reverse of this method's own
        // parameter order.
        final Call<JsonObject> call = appService.verifyOtp(otp, mobile_no);
        // enqueue returns at once, so this method finishes before any callback method runs.
        call.enqueue(new DataCallback<JsonObject>(getBaseContext(), false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                final JsonObject jsonObject = response.body();
                // A toast appears only for a body that is present and not JSON null, so an error
                // response with no body shows nothing.
                if (jsonObject != null && !jsonObject.isJsonNull()) {

                    Toast.makeText(getApplicationContext(), "Error: " + jsonObject.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected void failure(Throwable t) {

                Log.e(TAG, "Error: " + t.getMessage());
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();


            }

            @Override
            protected void success(Response<JsonObject> response) {
                final JsonObject jsonObject = response.body();
                // Nothing below runs unless Util.validateResponseStatus accepts the body, so a
                // rejected status neither signs in nor navigates.
                if (Util.validateResponseStatus(jsonObject, getApplicationContext())) {

                    if (Util.validateResponseKey(jsonObject, Constants.Login.API_TOKEN)) {
                        Util.createLogin(getApplicationContext(), jsonObject.get(Constants.Login.API_TOKEN).getAsString());
                        // The server's name field is copied under the user_name key before the
                        // account update, so that update finds it under the app's key.
                        jsonObject.addProperty(Constants.Login.USER_NAME, jsonObject.get("name").getAsString());
                        Util.updateUserAccount(getApplicationContext(), jsonObject, true);
                        Util.updateDeviceInfo(getApplicationContext(), false);

                        // The config refresh needs an api key read back from storage; when that
                        // read gives null, the refresh is skipped.
                        String api_key = Util.getApiKey(getBaseContext());
                        if (api_key != null) {
                            Utility.updateConfig(getBaseContext(), api_key);
                        }
                    }
                    if (Util.validateResponseKey(jsonObject, Constants.App.MESSAGE))
                        Toast.makeText(getApplicationContext(), jsonObject.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();

                    // NEW_TASK is needed because a Service, not an Activity, starts this screen,
                    // and CLEAR_TOP removes activities above an existing MainActivity.
                    Intent intent = new Intent(HttpService.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

    }
}
