/*
 * Asks the user to turn on location in a dialog. Cancel stores today's date under the key
 * previous_date through Util.writeObject and closes the dialog. Turn On calls turnOn, which a
 * subclass can override, then closes.
 */
package com.veltarel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.veltarel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UseLocationPermissionDialog {

    private Dialog mDialog;
    private Context context;
    Date date;

    public UseLocationPermissionDialog(Context context)  {
        this.context = context;
    }

    public void showDialog() {

        // Formatting and then parsing back with yyyy-MM-dd drops the time of day, so date is
        // midnight today in the default time zone. On a ParseException, date keeps its previous
        // value.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            date = dateFormatter.parse(dateFormatter.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (mDialog == null) {
            mDialog = new Dialog(context);
        }

        mDialog.setContentView(R.layout.dialog_user_location_permission);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();


        TextView txtCancel = mDialog.findViewById(R.id.txt_cancel);
        TextView txtTurnOn = mDialog.findViewById(R.id.txt_turn_on);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date saved is the one from the latest showDialog call, not the moment of the
                // tap.
                Util.writeObject(context, "previous_date", date);
                dismissDialog();
            }
        });

        txtTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOn();
                dismissDialog();
            }
        });


    }

    /**
     * This and setOnDismissListener need showDialog to have run first, since mDialog is null until
     * then.
     */
    public void dismissDialog() {
        mDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDialog.setOnDismissListener(onDismissListener);
    }

    protected void turnOn(){

    }
}
