/*
 * Checks a username and password with the server and, on success, records the returned account and
 * moves to the main screen. A tap on the add button first makes sure both fields are filled. Then
 * addAccount sends the trimmed values to verifyUser while a progress indicator shows. A good reply
 * goes to Util.updateUserAccount before MainActivity starts; a rejected reply shows the server's
 * message when it has one.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.BuildConfig;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText mUsernameView, mPasswordView;
    Button btn_add_account;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        mUsernameView = findViewById(R.id.txt_username);
        mPasswordView = findViewById(R.id.txt_password);

        btn_add_account = findViewById(R.id.btn_add_account);
        btn_add_account.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_add_account:
                // The password is checked only once the username passes, so only the first missing
                // field's message is used.
                boolean valid = Util.checkTextViewMandatory(mUsernameView, getApplicationContext(), "Please Enter Username");
                if (valid) {
                    valid = Util.checkTextViewMandatory(mPasswordView, getApplicationContext(), "Please Enter Password");
                }
                if (valid) {
                    addAccount();
                }
                break;

        }
    }


    public void addAccount()
    {
        // Both values are trimmed, so spaces around a typed password are dropped before sending.
        String mail       = mUsernameView.getText().toString().trim();
        String pass       = mPasswordView.getText().toString().trim();
        showProgress("Please Wait");
        AppService appService = ServiceLoader.createService(AppService.class);
        // Besides the credentials, the call sends the app's version code, the device id from
        // Util.getMobileId, the package name and the platform string "android".
        Call<JsonObject> call = appService.verifyUser(mail,pass,"","","","",BuildConfig.VERSION_CODE,Util.getMobileId(this),getPackageName(), "android");
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), false) {
            @Override
            protected void failure(Throwable t) {
                // Every callback path dismisses the progress indicator first; a thrown failure
                // does nothing more than that.
                dismissProgress();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();
                JsonObject jsonObject = response.body();
                // The server's own "message" text is shown only when the body carries that key.
                if (Util.validateResponseKey(jsonObject, "message")) {
                    String message = jsonObject.get("message").getAsString();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void success(Response<JsonObject> response) {
                dismissProgress();
                JsonObject jsonObject = response.body();

                // validateResponseStatus decides success; when it returns false nothing else
                // happens here.
                if (Util.validateResponseStatus(jsonObject, getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Add Account Successfully", Toast.LENGTH_SHORT).show();
                    Util.updateUserAccount(getApplicationContext(), jsonObject, false);
                    // finish removes this form after MainActivity starts, so pressing back does
                    // not return to it.
                    Intent mainIntent = new Intent(getApplicationContext() , MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
    }

}
