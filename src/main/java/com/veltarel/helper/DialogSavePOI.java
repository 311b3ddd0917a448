/*
 * Shows a form for naming a point of interest, with an address and one of three types: waypoint,
 * geofence or yard. The form starts either empty, with a given address, or filled from an existing
 * PointOfInterest. The radio group keeps the type field in step with the selected button, and Save
 * passes name, address and type to savePOI only when both text fields have text. savePOI is an
 * empty protected hook, so subclasses supply the actual saving.
 */
package com.veltarel.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Validation;

public class DialogSavePOI {

    private Context context;
    private Dialog mDialog;
    private TextView txt_save, txt_cancel;
    private EditText txt_name, txt_address;
    private RadioGroup radioType;
    RadioButton radioButton1, radioButton2, radioButton3;
    PointOfInterest pointOfInterest;
    /**
     * This field tracks the selected radio button and defaults to "waypoint". showDialog
     * overwrites it with the existing point's type when editing.
     */
    private String type = "waypoint", address;

    public DialogSavePOI(Context context, PointOfInterest pointOfInterest, String address) {
        this.context = context;
        this.pointOfInterest = pointOfInterest;
        this.address = address;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }

        mDialog.setContentView(R.layout.dialog_custom_efence);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);

        radioType = mDialog.findViewById(R.id.poi_type);
        radioButton1 = mDialog.findViewById(R.id.radioButton1);
        radioButton2 = mDialog.findViewById(R.id.radioButton2);
        radioButton3 = mDialog.findViewById(R.id.radioButton3);

        // radioButton2 maps to "geofence", radioButton3 to "yard", and any other checked id to
        // "waypoint". The listener is attached before iniData checks a button, so that check also
        // passes through this mapping.
        radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.radioButton2) {
                    type = "geofence";
                } else if (checkedId == R.id.radioButton3) {
                    type = "yard";
                } else {
                    type = "waypoint";
                }
            }
        });

        txt_name = mDialog.findViewById(R.id.txt_name);
        txt_address = mDialog.findViewById(R.id.txt_address);

        txt_save = mDialog.findViewById(R.id.txt_save);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkValidation()){
                    savePOI(txt_name.getText().toString(),txt_address.getText().toString(),type);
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

        // In edit mode the given address argument is ignored, and both fields come from the
        // PointOfInterest. In create mode only the address is prefilled.
        if (pointOfInterest != null) {
            // type is set before iniData because iniData picks the radio button from this field
            // and not from its argument.
            type = pointOfInterest.getType();
            iniData(pointOfInterest);
        } else {
            txt_address.setText(address);
        }
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * This relies on showDialog having looked up the views first. Any type other than "geofence"
     * or "yard" selects the waypoint button.
     */
    public void iniData(PointOfInterest pointOfInterest) {
        txt_name.setText(pointOfInterest.getName());
        txt_address.setText(pointOfInterest.getAddress());
        txt_address.setText(pointOfInterest.getAddress());

        if (type.equals("geofence")) {
            radioButton2.setChecked(true);
        } else if (type.equals("yard")) {
            radioButton3.setChecked(true);
        } else {
            radioButton1.setChecked(true);
        }
    }

    /**
     * This does nothing here. A subclass overrides it to persist the data, and it receives the
     * trimmed-free text exactly as entered.
     */
    protected void savePOI(String name, String address, String type) {

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {


        // Throws a NullPointerException if showDialog has not run yet, because mDialog is created
        // there.
        mDialog.setOnDismissListener(onDismissListener);

    }
    //Validation
    private boolean checkValidation() {
        // Both checks always run, rather than stopping at the first failure, and Save needs both
        // the name and the address to have text.
        boolean ret = true;

            if (!Validation.hasText(txt_name)) ret = false;
            if (!Validation.hasText(txt_address)) ret = false;

            return ret;
    }
}
