/*
 * Shows a dialog that takes a code and sends it to the server to add a follow, reporting the
 * server's message as a toast. showDialog builds or reuses one Dialog, sets its layout and wires
 * the Cancel and Add buttons. Add enqueues the request and closes the dialog at once, so the
 * response arrives later through DataCallback. followAdded runs after a successful response, and a
 * subclass can override it to react.
 */
package com.veltarel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.data.DataCallback;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class DialogAddFollow {


    private Dialog mDialog;
    private Context context;
    private TextView trackingCode;

    public DialogAddFollow(Context context) {
        this.context = context;

    }

    public void showDialog() {

        // The Dialog is created once and reused on later calls. The layout and listeners are set
        // again on every call.
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }

        mDialog.setContentView(R.layout.dialog_add_follow);
        mDialog.show();


        // Views are looked up only after setContentView, because findViewById searches the layout
        // that was just set.
        trackingCode = mDialog.findViewById(R.id.txt_code);
        TextView btn_cancel = mDialog.findViewById(R.id.cancel_btn);
        TextView btn_add = mDialog.findViewById(R.id.add_btn);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();

            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String code = trackingCode.getText().toString();

                final AppService appService = ServiceLoader.createService(AppService.class);
                // The authorization value is the literal "Bearer " followed by the stored api key,
                // and the code is sent as typed.
                Call<JsonObject> call = appService.addFollow("Bearer " + Util.getApiKey(context), code);
                call.enqueue(new DataCallback<JsonObject>(context, true) {
                    @Override
                    protected void failure(Throwable t) {

                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {

                        final JsonObject jsonObject = response.body();

                        // The message is shown only when the body holds the message key, so an
                        // error body without it fails silently.
                        if (Util.validateResponseKey(jsonObject, Constants.App.MESSAGE)) {
                            String message = jsonObject.get(Constants.App.MESSAGE).getAsString();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void success(Response<JsonObject> response) {
                        try {
                            final JsonObject jsonObject = response.body();

                            if (Util.validateResponseKey(jsonObject, Constants.App.MESSAGE)) {
                                String message = jsonObject.get(Constants.App.MESSAGE).getAsString();
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }

                            // followAdded runs after any message toast. An exception anywhere in
                            // this block is caught and printed, so it does not leave the callback.
                            followAdded();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // This runs straight after enqueue, before any response, so any toast appears once
                // the dialog is already closed.
                dismissDialog();
            }
        });


    }

    protected void followAdded() {

    }

    /**
     * This and setOnDismissListener use mDialog directly, so showDialog must have run first.
     */
    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDialog.setOnDismissListener(onDismissListener);
    }
}
