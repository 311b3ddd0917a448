/*
 * Shows a dialog for editing one device alert's threshold, prefilled from the number currently
 * shown in a TextView that the caller owns. The constructor parses that number once, and
 * showDialog builds the views and wires Save and Cancel. On Save, if the field has text, the code
 * writes "value unit" back into the caller's TextView, sends the raw value through
 * Utility.updateDeviceAlert with a bearer token from Util.getApiKey, and then dismisses the
 * dialog. The Dialog itself is only created inside showDialog.
 */
package com.veltarel.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.common.Utility.Utility;
import com.veltarel.util.Util;
import com.veltarel.util.Validation;

public class DialogAlert {

    private Context context;
    private Dialog mDialog;
    private TextView txt_heading, txt_save, txt_cancel, txt_unit;
    private EditText txt_edit_value;
    private String heading, value, unit;
    private CompoundButton checkBox;
    private int device_id;
    private String alertType;
    private TextView activity_txt_value;

    public DialogAlert(Context context, CompoundButton checkBox, int device_id, String alertType, TextView txt_value, String heading, String unit) {
        this.context = context;
        this.heading = heading;

       // Only the first space-separated token is kept, so a label such as "80 km/h" gives "80". An
       // empty or blank label leaves value null, and the edit field then keeps whatever its layout
       // sets.
       String txt= txt_value.getText().toString();
       if(txt!=null&&txt.trim().length()>0){
           value=txt.split(" ")[0].trim();
       }

        this.unit = unit;
        this.checkBox = checkBox;
        this.device_id = device_id;
        this.alertType = alertType;
        this.activity_txt_value = txt_value;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }

        // The Dialog object is reused across calls, but its content view is replaced each time, so
        // every view below is looked up again in the fresh layout.
        mDialog.setContentView(R.layout.dialog_alert_value);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);

        txt_unit = mDialog.findViewById(R.id.txt_unit);
        txt_unit.setText(unit);
        txt_heading = mDialog.findViewById(R.id.txt_heading);
        txt_heading.setText("Set " + heading + " Threshold");

        txt_edit_value = mDialog.findViewById(R.id.txt_value);
        if (value != null) {
            txt_edit_value.setText(value);
        }

        txt_save = mDialog.findViewById(R.id.txt_save);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkValidation()){
                    // The value is written back in the same "number unit" form the constructor
                    // parses, so a new DialogAlert built on this TextView prefills the saved
                    // number.
                    activity_txt_value.setText(txt_edit_value.getText().toString() + " " + unit);
                    Utility.updateDeviceAlert(context, "Bearer " + Util.getApiKey(context), device_id, alertType, txt_edit_value.getText().toString(), 1);
                    dismissDialog();
                }

            }
        });

        txt_cancel = mDialog.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

    }

    private void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * Call this only after showDialog: before that mDialog is null, and this line throws a
     * NullPointerException.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {


        mDialog.setOnDismissListener(onDismissListener);

    }
    //Validation
    private boolean checkValidation() {

        // When this is false, the Save click does nothing and the dialog stays open.
        return Validation.hasText(txt_edit_value);
    }
}
