/*
 * Shows a full-width prompt with two choices: open this app's system details settings page, or
 * close the prompt. showDialog creates the Dialog on first use and rebuilds its content on every
 * call. dismissDialog and isShowing both handle a dialog that was never created.
 * setOnDismissListener does not handle that case and needs showDialog to have run first.
 */
package com.veltarel.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltarel.R;

public class DialogAppNotificationSettings {

    private Context context;
    private Dialog mDialog;
    private TextView txt_open, txt_deny;

    public DialogAppNotificationSettings(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }

        mDialog.setContentView(R.layout.app_notification_settings_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);
        // A tap outside the dialog does not close it. Deny closes it, and the back key can still
        // cancel it because the Dialog stays cancelable by default.
        mDialog.setCanceledOnTouchOutside(false);

        txt_open = mDialog.findViewById(R.id.txt_open);
        txt_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Android requires this flag when an activity is started from a Context that is
                // not an Activity, so the launch works whatever kind of context was passed in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A package: URI naming this app makes the settings screen open on this app's own
                // page.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // The dialog is not dismissed here, so it is still showing when the user comes
                // back from settings.
                context.startActivity(intent);
            }
        });

        txt_deny = mDialog.findViewById(R.id.txt_deny);
        txt_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();

            }
        });

    }

    public void dismissDialog() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    public boolean isShowing() {
        // Returns false before the first showDialog, because mDialog is still null then.
        if (mDialog != null)
            return mDialog.isShowing();
        else return false;
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {

        // Throws a NullPointerException if showDialog has not run yet, because mDialog is created
        // there.
        mDialog.setOnDismissListener(onDismissListener);

    }


}
