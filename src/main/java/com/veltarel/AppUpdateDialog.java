/*
 * Shows a non-cancelable prompt offering an app update, with an optional custom title and message,
 * an update button that opens app_link, and, depending on app_update, a dismiss button. Each close
 * path goes through dismissDialog, which stores today's date under "previous_date" via
 * Util.writeObject. showDialog must run before dismissDialog, because it creates the Dialog and
 * computes that date.
 */
package com.veltarel;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veltarel.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUpdateDialog {
    private Dialog mDialog;
    private Context context;
    private int app_update;
    private String app_title;
    private String app_message;
    private String app_link;
    private Date date;

    public AppUpdateDialog(Context context, int app_update, String app_title, String app_message, String app_link) {
        this.context = context;
        this.app_update=app_update;
        this.app_title = app_title;
        this.app_message = app_message;
        this.app_link=app_link;
    }

    public void showDialog() {
        // Formatting and then parsing today's date drops the time of day, giving midnight in the
        // default time zone; for example, 14:30 becomes 00:00 on the same day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The Dialog is kept, so a second showDialog call reuses it and applies the content again.
        if (mDialog == null) mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.app_update_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = mDialog.findViewById(R.id.txt_title);
        tvTitle.setText(context.getResources().getString(R.string.app_name));

        TextView tvMessage = mDialog.findViewById(R.id.txt_message);

        if (app_title != null && app_title.trim().length() > 0)
            tvTitle.setText(app_title);

        if (app_message != null && app_message.trim().length() > 0)
            tvMessage.setText(app_message);

        TextView yesAction = mDialog.findViewById(R.id.yes_action);
        TextView noAction = mDialog.findViewById(R.id.no_action);

        // A value of 1 shows the dismiss button, and 2 hides it so the update button is the only
        // way out. Any other value keeps the layout's own visibility.
        if (app_update  == 1) {
            noAction.setVisibility(View.VISIBLE);
        } else if (app_update == 2) {
            noAction.setVisibility(View.GONE);
        }

        noAction.setOnClickListener(no_listner);

        yesAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank link opens nothing, but the dialog still closes and the date is
                // still saved.
                if (app_link!=null && app_link.trim().length()>0)
                    onUpdateApp();

                dismissDialog();
            }
        });
    }

    View.OnClickListener no_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    };

    protected void onUpdateApp() {
        Uri appLinkUri = Uri.parse(app_link);
        Intent appintent = new Intent(Intent.ACTION_VIEW, appLinkUri);
        appintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // If no activity handles the flagged intent, the same URI is tried once more with a plain
        // ACTION_VIEW intent without the flags.
        try {
            context.startActivity(appintent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app_link)));
        }
    }

    public void dismissDialog() {
        Util.writeObject(context, "previous_date", date);
        mDialog.dismiss();

    }
}
