/*
 * Sends a lock or unlock command for one device after the user re-enters their password. A button
 * sets the lock type and opens a password dialog. Its OK button has the server check the stored
 * user name and the typed password in confirmUser, and only on success does sendCommand ask the
 * server to run "fuel_off" or "fuel_on" for the device from the intent. The server's reply decides
 * whether a toast or a dialog reports the outcome. SetImmobiliseSMSProcess separately texts a
 * command to a phone number and registers a receiver that unregisters itself once the sent
 * broadcast arrives.
 */
package com.veltarel.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.BuildConfig;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class LockActivity extends BaseActivity implements View.OnClickListener {

    ImageView buttonImmediateLock;
    ImageView buttonUnlock;
    private Device device;
    /**
     * Set to 1 by the immediate-lock button and to 0 by unlock, then passed through the dialog to
     * confirmUser.
     */
    int LockType;
    private BroadcastReceiver sendBroadcastReceiver;
    private BroadcastReceiver deliveryBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // The launching intent must carry the device under the "device" extra.
        device = getIntent().getExtras().getParcelable("device");
        buttonImmediateLock = findViewById(R.id.buttonImmediateLock);
        buttonUnlock = findViewById(R.id.buttonUnlock);
        buttonImmediateLock.setOnClickListener(this);
        buttonUnlock.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonImmediateLock:
                LockType=1;
               setAlertDialog(LockType);
                break;
            case R.id.buttonUnlock:
                LockType=0;
               setAlertDialog(LockType);
                break;
        }

    }
    /**
     * Builds the password dialog from a custom layout, with typeLock captured by the OK handler.
     * OK does nothing until the password field passes the mandatory check. It then closes the
     * dialog and reads the user name from the stored user object; if there is no user name,
     * nothing is sent.
     */
    public void setAlertDialog(final int typeLock) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView txt_password = view.findViewById(R.id.txt_password);
        TextView okView = view.findViewById(R.id.txt_ok);
        TextView cancelView = view.findViewById(R.id.txt_cancel);
        builder.setView(view);
        final AlertDialog alert = builder.create();
        alert.show();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.checkTextViewMandatory(txt_password, getApplicationContext(), "Please Enter Password")) {
                    alert.dismiss();
                    JsonObject UserObject = Util.getUserObject(LockActivity.this, Util.getApiKey(getApplicationContext()));
                    if (Util.validateResponseKey(UserObject, "user_name")) {
                        String user_name = UserObject.get("user_name").getAsString();
                        confirmUser(user_name,txt_password.getText().toString(),typeLock);
                    }
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Checks the typed password with the server, filling the other login fields with empty
     * strings. After a valid status the command goes out only if the device has a non-blank SIM
     * number; otherwise a "Command not sent" toast appears. A typeLock other than 0 or 1 sends
     * nothing.
     */
    private void confirmUser(String username, String password,final int typeLock) {
        AppService appService = ServiceLoader
                .createService(AppService.class);

        Call<JsonObject> call = appService.verifyUser(username, password,"", "", "", "", BuildConfig.VERSION_CODE, Util.getMobileId(this),getPackageName(),"android");
        call.enqueue(new DataCallback<JsonObject>(LockActivity.this, false) {
            @Override
            protected void success(Response<JsonObject> response) {

                JsonObject object = response.body();
                if (Util.validateResponseStatus(object, getApplicationContext())) {
                    if (device.getSim_number() != null && device.getSim_number().trim().length() > 0) {
                        if(typeLock==1){
                            sendCommand(LockActivity.this ,device.getId(),"fuel_off");
                        }
                        else if (typeLock==0){
                            sendCommand(LockActivity.this ,device.getId(),"fuel_on");
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Command not sent", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject object = response.body();
            }

            @Override
            protected void failure(Throwable t) {

            }
        });
    }
    /**
     * Posts the command for the device with the bearer API key and mobile id. A reply with
     * send_sms equal to 1 gets a toast with the server message or "Command sent."; other valid
     * replies show the message in an OK dialog, or the same toast when there is no message. A
     * failed status check shows a generic error dialog.
     */
    public void  sendCommand(Context context, final int deviceId,String command) {
        AppService appService = ServiceLoader
                .createService(AppService.class);

        Call<JsonObject> call = appService.command("Bearer " +Util.getApiKey(context), deviceId, command, Util.getMobileId(context));
        call.enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                if (Util.validateResponseStatus(object, LockActivity.this)) {
                    if (Util.validateResponseKey(object, "send_sms") && object.get("send_sms").getAsInt() == 1) {

                        if (Util.validateResponseKey(object, "message"))
                            Toast.makeText(getBaseContext(), object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getBaseContext(), "Command sent.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Util.validateResponseKey(object, "message")) {
                            AlertDialog alertDialog = new AlertDialog.Builder(LockActivity.this).create();
                            alertDialog.setMessage(object.get("message").getAsString());
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            Toast.makeText(getBaseContext(), "Command sent.", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(LockActivity.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Something went wrong!");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }

            @Override
            protected void failure(Throwable t) {

            }
        });
    }
    /**
     * Sends the command text to the phone number, with "SMS_SENT" and "SMS_DELIVERED" broadcasts
     * attached as the sent and delivery notifications. The sent receiver is registered before the
     * length check, and an empty command only shows "Command not sent.".
     */
    public void SetImmobiliseSMSProcess(String phoneNum, String sendCommand) {
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
                "SMS_SENT"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_DELIVERED"), 0);

        sendBroadcastReceiver = new sentReceiver();

        // ---when the SMS has been sent---
        registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));

        // ---when the SMS has been delivered---

        registerReceiver(deliveryBroadcastReceiver, new IntentFilter(
                "SMS_DELIVERED"));

        String sms = sendCommand;

        SmsManager smsMgr = SmsManager.getDefault();

        if (sms.length() > 0) {
            Log.e("Message is sending", "yes");

            smsMgr.sendTextMessage(phoneNum, null, sms, sentPI, deliveredPI);
            Toast toast = Toast.makeText(this, "Command Sent", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, "Command not sent.", Toast.LENGTH_SHORT);
            toast.show();

        }
    }
    /**
     * On the first broadcast it gets, it unregisters whatever receiver sendBroadcastReceiver then
     * holds, so each registration hears at most one "SMS_SENT"; the send result carried by the
     * intent is not read.
     */
    public class sentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockActivity.this.unregisterReceiver(sendBroadcastReceiver);
        }
    }
}
