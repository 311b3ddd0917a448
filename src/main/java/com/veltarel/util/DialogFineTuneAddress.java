/*
 * Shows an address in a cancelable, themed dialog with a close icon; a null or blank address is
 * replaced by a fixed fallback text.
 */
package com.veltarel.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.R;

public class DialogFineTuneAddress {

    private Dialog mDialog;
    private Activity activity;
    private String address = "";
    ImageView image_close;

    public DialogFineTuneAddress(Activity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    public void showDialog() {

        // The cancel flags are set only when the Dialog is first created, and later calls reuse
        // it.
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
        }

        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogTheme; //style id
        mDialog.setContentView(R.layout.dialog_find_tune_address);

        image_close = mDialog.findViewById(R.id.image_close);

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        // A finishing activity gets no dialog shown, yet the address text below is still filled
        // in.
        if (!activity.isFinishing()) {
            mDialog.show();
        }


        TextView txtAddress = mDialog.findViewById(R.id.txt_address);

        // Whitespace-only input such as "  " trims to length 0, so it gets the fallback text.
        if (address != null && address.trim().length() > 0) {
            txtAddress.setText(address);
        } else {
            txtAddress.setText("Address Not Found");
        }

    }

    /**
     * Unlike the other dialogs here, this checks for null, so a call before showDialog does
     * nothing.
     */
    public void dismissDialog() {
        if (mDialog != null)
            mDialog.dismiss();
    }
}
