/*
 * Shows support desk entries in a list. When the device is online at creation it calls getHelps;
 * otherwise a snackbar reports that there is no connection. updateList turns a JSON array into
 * SupportDesk objects and replaces the list's adapter.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.veltarel.R;
import com.veltarel.adapter.SupportListAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.model.SupportDesk;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;

public class SupportListActivity extends BaseActivity {
    RelativeLayout relativeLayout;

    public SupportListAdapter supportListAdapter;

    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_list);
        listView = findViewById(R.id.list);
        relativeLayout = findViewById(R.id.coordinatorLyout);
        listView.setDivider(null);

        if (isConnectedToInternet()) {
            getHelps();
        } else {
            Snackbar snackbar = Snackbar.make(relativeLayout, "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    public void updateList(JsonArray dataArray) {


        // The array passes through Util.json and Util.convert to become SupportDesk objects; each
        // call builds a fresh adapter, so the list shows only the latest array.
        SupportDesk [] supportDesks = Util.convert(Util.json(dataArray), SupportDesk[].class);
        supportListAdapter = new SupportListAdapter(this, supportDesks);
        listView.setAdapter(supportListAdapter);
    }

    public void getHelps() {
    }
}
