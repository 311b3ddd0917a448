/*
 * Shows the support edit layout and attaches no behaviour to it.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

public class SupportEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_edit);
    }

}
