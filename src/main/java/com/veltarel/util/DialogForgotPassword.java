/*
 * Asks for an email address in a dialog and sends a forgot-password request for it, showing the
 * server's message as a toast. showDialog builds or reuses one Dialog, ignores touches outside it,
 * and wires the Cancel and Add buttons. Add checks that the field is not blank, enqueues the
 * request and closes the dialog at once. The callback then only shows a message or closes again. A
 * blank field sends nothing and leaves the dialog open with a warning.
 */
package com.veltarel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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

public class DialogForgotPassword {


    private Dialog mDialog;
    private Context context;
    private TextView email;

    public DialogForgotPassword(Context context) {
        this.context = context;
    }

    public void showDialog() {

        if (mDialog == null) {
            mDialog = new Dialog(context);
        }

        mDialog.setContentView(R.layout.dialog_forgot_password);
        // Outside touches no longer close the dialog; the back key still can, since cancelable is
        // left at its default.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();


        email = mDialog.findViewById(R.id.txt_email);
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

                // An empty or whitespace-only entry sends nothing: checkTextViewMandatory shows
                // the warning toast and the dialog stays open.
                if(checkTextViewMandatory(email, context, "Please Enter Email Address")) {
                 String  userEmail = email.getText().toString();

                    final AppService appService = ServiceLoader.createService(AppService.class);
                    // The authorization value is the literal "Bearer " followed by the stored api
                    // key.
                    Call<JsonObject> call = appService.forgotPassword("Bearer " + Util.getApiKey(context), userEmail);
                    call.enqueue(new DataCallback<JsonObject>(context, true) {
                        @Override
                        protected void failure(Throwable t) {

                            // Both failure paths dismiss again. The dialog is normally already
                            // closed by the call after enqueue, and a second dismiss has no
                            // further effect.
                            dismissDialog();
                        }

                        @Override
                        protected void failure(Response<JsonObject> response) {

                            dismissDialog();

                            final JsonObject jsonObject = response.body();

                            if (Util.validateResponseKey(jsonObject, Constants.App.MESSAGE)) {
                                String message = jsonObject.get(Constants.App.MESSAGE).getAsString();
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected void success(Response<JsonObject> response) {
                            try {
                                final JsonObject jsonObject = response.body();

                                // A toast appears only when the body holds the message key. Any
                                // exception here is caught and printed.
                                if (Util.validateResponseKey(jsonObject, Constants.App.MESSAGE)) {
                                    String message = jsonObject.get(Constants.App.MESSAGE).getAsString();
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // This runs straight after enqueue, so the dialog closes before any response
                    // arrives.
                    dismissDialog();

                }
            }
        });


    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDialog.setOnDismissListener(onDismissListener);
    }


    /**
     * Returns false and shows the given message when the trimmed text is empty, for example "  "
     * trims to "" and fails; any other text returns true. Because it is protected, a subclass can
     * override the rule.
     */
    protected boolean checkTextViewMandatory(TextView editText, Context context, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
