package com.veltarel.data;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.veltarel.activities.LoginActivity;
import com.veltarel.util.Constants;
import com.veltarel.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base Retrofit callback. It checks the body for an "error" flag before routing to success,
 * failure or the invalid-credential handling.
 */
public abstract class DataCallback<T> implements Callback<T> {
    private boolean handleLogin;
    private Context context;
    /**
     * Stays true when the two-argument constructor is used.
     */
    private boolean showNoInternetMessage = true;


    /**
     * @param context                 context used to show toast messages and start the login screen
     * @param handleLogin             whether to redirect to login activity if the userName and password is wrong.
     * @param showNoInternetMessage - wether to show no internet connection toast
     */
    public DataCallback(Context context, boolean handleLogin, boolean showNoInternetMessage) {
        this.context = context;
        this.handleLogin = handleLogin;
        this.showNoInternetMessage = showNoInternetMessage;
    }

    /**
     * Callback with Context and  handleLogin boolean
     *
     * @param context     the context used to show toast messages and start the login screen
     * @param handleLogin to handle login
     */
    public DataCallback(Context context, boolean handleLogin) {
        this.context = context;
        this.handleLogin = handleLogin;
    }


    /**
     * Use this constructor to redirect to the login screen on invalid credentials
     *
     * @param context context to show toast message
     */
    public DataCallback(Context context) {
        // Same as passing handleLogin = true.
        this(context, true);
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull final Response<T> response) {
        if (response.isSuccessful()) {
            T responseBody = response.body();
            if (responseBody instanceof JsonObject) {
                JsonObject object = (JsonObject) responseBody;

                handleResponse(response, object);

            } else {
                // Other body types are converted to a JSON tree so their "error" field can be
                // checked the same way. Arrays, primitives and a null body (which becomes
                // JsonNull) go straight to success.
                JsonElement element = new Gson().toJsonTree(responseBody);
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    handleResponse(response, object);
                } else {
                    success(response);
                }
            }
        } else {
            // A 401 clears stored data and opens the login screen regardless of handleLogin.
            // failure(response) is still called afterwards.
            if (response.code() == Constants.Status.CODE_401) {
                Toast.makeText(context, "Oops.. something went wrong", Toast.LENGTH_LONG).show();
                Util.clearAllData(context);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
            failure(response);
        }
    }

    private void handleResponse(Response<T> response, JsonObject object) {

        JsonElement errorFlag = object.get("error");
        // A missing or false "error" counts as success.
        if (errorFlag != null && errorFlag.getAsBoolean()) {

            JsonElement errorCode = object.get("code");
            // 101: invalid credentials
            if (errorCode != null && errorCode.getAsInt() == 101) {
                if (handleLogin) {
                    // Unlike the 401 path, stored data is kept and no task flags are set.
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Toast.makeText(context, "Invalid username/password", Toast.LENGTH_LONG).show();
                }
                clearLoader();
            } else {
                failure(response);
            }
        } else {
            success(response);
        }
    }

    /**
     * Network-level errors show nothing here and always reach failure(t).
     */
    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (t.getCause() != null) {
            boolean unknownHost = t instanceof UnknownHostException;
            t.getCause().printStackTrace();
        }
        failure(t);
    }

    /**
     * Empty by default; it is called only for the error code 101 case.
     */
    public void clearLoader() {

    }

    /**
     * This method gets called when a retrofit call is successful
     *
     * @param response response
     */
    protected abstract void success(Response<T> response);

    /**
     * This method gets called when the retrofit call is failed
     *
     * @param t throwable object
     */
    protected abstract void failure(Throwable t);

    /**
     * This method gets called when the server returns an unsuccessful or error response
     *
     * @param response response object
     */
    protected abstract void failure(Response<T> response);
}
