/*
 * Lets the user rename a tracked device, edit its odometer and pick its icon, then sends those
 * values to the server. onCreate fills the form from the Device parcel passed in the intent and
 * starts getIcons, which builds a strip of icon views in ll from the server's icon list.
 * Position-indexed lists and an id-to-position map are shared by the click listener and
 * highlightIcon, which keep icon_id in step with the highlighted view. The update button runs
 * checkValidation and then updateDevice with the current field values.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.veltarel.util.Validation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceEditActivity extends BaseActivity {

    /**
     * Device parcel from the launching intent; updateDevice uses its id and records the new icon
     * id on it after a successful save.
     */
    Device device;
    private Button btnUpdate;
    private EditText txt_name, txt_odo;
    /**
     * Server id of the chosen icon, sent with each update; 0 means none chosen, which
     * checkValidation rejects.
     */
    int icon_id;
    /**
     * Last position tapped in the icon strip, written by ImageOnClickListener.
     */
    int index = 0;
    /**
     * Normal drawable ids, indexed by strip position; mSelectedIcons holds the highlighted variant
     * at the same index.
     */
    private List<Integer> mIcons = null;
    /**
     * Maps each icon's server id, as a string, to its strip position; getKey reads it in reverse.
     */
    private HashMap<String, Integer> mIconPositions = null;
    private List<Integer> mSelectedIcons = null;
    private LinearLayout ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        mIconPositions = new HashMap<String, Integer>();
        mIcons = new ArrayList<>();
        mSelectedIcons = new ArrayList<>();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The caller must put a Device parcel under "device", or this line throws before anything
        // is shown.
        device = getIntent().getExtras().getParcelable("device");
        getSupportActionBar().setTitle(device.getName());
        ll = findViewById(R.id.linerLayout);
        // Keeps the saved icon as the default choice so an update without a new tap still sends
        // it.
        if (device.getDevice_icon_id() != 0) {
            icon_id = device.getDevice_icon_id();
        }
        txt_name = findViewById(R.id.txt_name);
        txt_name.setText(device.getName());
        txt_odo = findViewById(R.id.txt_odometer);
        txt_odo.setText(device.getOdometer());
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    updateDevice();
                }
            }
        });
        // Runs after the form is filled, because the icon callback reads device to choose the
        // initial highlight.
        getIcons();
    }

    public void updateDevice() {
        AppService appService = ServiceLoader.createService(AppService.class);
        // Odometer is sent as the raw text of the field, together with the bearer token, device
        // id, name and icon_id.
        Call<JsonObject> call = appService.updateDevice("Bearer " + Util.getApiKey(getApplicationContext()), device.getId(), txt_name.getText().toString(), txt_odo.getText().toString(), icon_id);
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void failure(Throwable t) {
                String data = t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject data = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (Util.validateResponseStatus(data, DeviceEditActivity.this)) {
                    if (Util.validateResponseKey(data, "message")) {
                        Toast.makeText(DeviceEditActivity.this, data.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        // The local Device is updated only after the server confirms with a
                        // message, so a failed save leaves the old icon id.
                        device.setDevice_icon_id(icon_id);
                    }
                }
            }
        });
    }

    public void getIcons() {
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.getIcons("Bearer " + Util.getApiKey(getApplicationContext()));
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void failure(Throwable t) {
                String data = t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject data = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                //check validation in JsonObject data
                JsonObject data = response.body();
                if (Util.validateResponseStatus(data, getApplicationContext())) {
                    if (Util.validateResponseKey(data, "icons")) {
                        JsonArray icons = data.get("icons").getAsJsonArray();
                        // Position c is the child index in ll, the list index in mIcons and
                        // mSelectedIcons, and the value stored under the icon's id in mIconPositions.
                        for (int c = 0; c < icons.size(); c++) {
                            JsonObject jsonObject = icons.get(c).getAsJsonObject();
                            String defaultUrl = jsonObject.get("default").getAsString();
                            String name = getTruncateString(defaultUrl);
                            // Stored before the view is added, so a tap on position c can be
                            // turned back into this id.
                            mIconPositions.put(jsonObject.get("id").getAsString(), c);
                            ImageView imageview = new ImageView(DeviceEditActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    80, 80, 1.0f);
                            imageview.setLayoutParams(params);
                            imageview.setClickable(true);
                            imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // The tag carries the position to ImageOnClickListener, which parses
                            // it back to an int.
                            imageview.setTag(c);
                            imageview.setOnClickListener(new ImageOnClickListener());
                            int id = Util.getDrawableFromName(DeviceEditActivity.this, name);
                            mIcons.add(id);
                            // This list holds the highlighted variants. highlightIcon shows them
                            // only for the chosen position.
                            mSelectedIcons.add(getSelectedIcon(name));
                            imageview.setImageResource(id);
                            ll.addView(imageview);
                        }
                    }
                }
                // Runs whatever the status check said, even when no icons were added. A stored id
                // of 3 highlights position 2, so icon ids are taken to run from 1 in list order.
                if (device.getDevice_icon_id() != 0) {
                    highlightIcon((device.getDevice_icon_id() - 1));
                } else if (device.getDevice_icon_id() == 0) {
                    // With no saved icon, the first one is preselected and icon_id is set to 1 to
                    // match.
                    icon_id = 1;
                    highlightIcon(0);
                }
            }
        });
    }

    private boolean checkValidation() {
        boolean ret = true;
        // Each check runs without stopping early, so every field is tested on one tap; only the
        // missing icon shows a toast.
        if (!Validation.hasText(txt_name))
            ret = false;
        if (!Validation.hasText(txt_odo))
            ret = false;
        if (icon_id == 0) {
            Toast.makeText(DeviceEditActivity.this, "Select Icon", Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    public String getTruncateString(String str) {
        // Drops the extension: "car_default.png" gives "car_default". A string without a dot makes
        // lastIndexOf return -1 and substring throw.
        return str.substring(0, str.lastIndexOf("."));
    }

    public int getSelectedIcon(String s) {
        // Replaces everything from the last underscore: "car_default" becomes "car_selected",
        // looked up as a drawable by name.
        return Util.getDrawableFromName(this, s.substring(0, s.lastIndexOf("_")) + "_selected");
    }

    public class ImageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            // Taps on positions outside 0 to 8 are ignored, so only the first nine icons can be
            // chosen.
            if (index < 0 || index > 8) {
                return;
            }
            DeviceEditActivity.this.index = index;
            highlightIcon(DeviceEditActivity.this.index);
            // Looks up the server id for the tapped position: if id "7" was stored at position 2,
            // tapping position 2 sets icon_id to 7.
            icon_id = Integer.parseInt(getKey(mIconPositions, DeviceEditActivity.this.index));
        }
    }

    // Shows the highlighted drawable for the chosen icon and the normal one for the rest
    void highlightIcon(int index) {
        // Every child of the strip is refreshed.
        for (int j = 0; j < ll.getChildCount(); j++) {
            ImageView iv = (ImageView) ll.getChildAt(j);
            if (iv == null) {
                // Stops the whole refresh at the first missing child, leaving later views
                // unchanged.
                return;
            }
            // Resets each tag to its current child index, so tags match positions in mIcons and
            // mSelectedIcons.
            iv.setTag(j);
            if (j == index) {
                iv.setImageResource(mSelectedIcons.get(j));
            } else
                iv.setImageResource(mIcons.get(j));
        }
    }

    /**
     * Reverse lookup by linear scan over all keys; with duplicate values the last key seen wins,
     * and null is returned when no key maps to value.
     */
    public static String getKey(HashMap<String, Integer> maps, int value) {
        String key = null;
        for (String s : maps.keySet()) {
            if (maps.get(s).equals(value)) {
                key = s;
            }
        }
        return key;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared main menu but hides the alert configuration item on this screen.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.configure_alerts);
        item.setVisible(false);
        return true;
    }
}
