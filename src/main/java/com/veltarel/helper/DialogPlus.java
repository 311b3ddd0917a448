/*
 * Builds a bottom-sheet grid of per-vehicle actions with the orhanobut DialogPlus library, and
 * starts the matching screen or intent when an item is tapped. The constructor fixes the menu,
 * sizes the sheet and attaches the grid click listener once. Callers open the sheet through
 * mVehicleCardInterface. Its callback replaces the current device, shows the sheet and refreshes
 * the header name, so one instance can serve many vehicles. Each tap reads the shared device field
 * to fill the intent it starts.
 */
package com.veltarel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.activities.DeviceAlertActivity;
import com.veltarel.activities.DeviceEditActivity;
import com.veltarel.activities.DeviceGeofenceListActivity;
import com.veltarel.activities.DeviceHistoryActivity;
import com.veltarel.activities.DeviceMessageActivity;
import com.veltarel.activities.LiveSingleTrackingActivity;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.ReportListActivity;
import com.veltarel.activities.ServiceListActivity;
import com.veltarel.adapter.GridMenuAdapter;
import com.veltarel.common.Utility.VehicleCardInterface;
import com.veltarel.model.Device;
import com.veltarel.model.TwMenu;
import com.orhanobut.dialogplus.GridHolder;

import java.util.ArrayList;

public class DialogPlus {

        private ArrayList<TwMenu> menu;
        private com.orhanobut.dialogplus.DialogPlus dialog;
        Device device;
        Activity activity;
        Context context;
        private int height;
        /**
         * This is the entry point callers use to open the sheet for a chosen device.
         */
        public VehicleCardInterface mVehicleCardInterface ;


    /**
     * This constructor leaves the menu, dialog and activity null, so the sheet cannot be shown
     * from an instance built this way.
     */
    public DialogPlus() {

    }

    public DialogPlus(final Context context, final Activity activity, final Device device) {
        mVehicleCardInterface = new VehicleDialogInterface();
        this.context = context;
        this.device = device;
        menu = new ArrayList<>();

        this.activity = activity;
        // Each item's drawable id also serves as its action key, because GridCLickListener
        // switches on icon. A new entry therefore needs its own distinct drawable and a matching
        // case.
        menu.add(new TwMenu(R.drawable.ic_dialog_live_icon, "Live"));
        menu.add(new TwMenu(R.drawable.ic_dialog_report_icon, "Reports"));
        menu.add(new TwMenu(R.drawable.ic_dialog_notifications_icon, "Notifications"));
        menu.add(new TwMenu(R.drawable.ic_dialog_history_icon, "History"));
        menu.add(new TwMenu(R.drawable.ic_geo, "Geofence"));
        menu.add(new TwMenu(R.drawable.ic_dialog_services_icon, "Services"));
        menu.add(new TwMenu(R.drawable.ic_configur_alert_icon, "Alerts"));
        menu.add(new TwMenu(R.drawable.ic_dialog_device_edit_icon, "Edit"));
        menu.add(new TwMenu(R.drawable.ic_dialog_direction_icon, "Direction"));
        menu.add(new TwMenu(R.drawable.ic_dialog_share_icon, "Share"));
        // Lock is shown only when getFuel_cut() is exactly 1. In that case it is appended as the
        // last grid item, after Share.
        if (device.getFuel_cut() != 1) {
            TwMenu removableItem = null;
            for (TwMenu item : menu) {
                if (item.getNames().equals("Lock")) {
                    removableItem = item;
                    break;
                }
            }
            if (removableItem != null) {
                menu.remove(removableItem);
            }
        } else {
            menu.add(new TwMenu(R.drawable.ic_dialog_lock_icon, "Lock"));
        }
        // size.y is the display height in pixels. For example, a height of 2000 gives a content
        // height of (int)(2000 * 0.4) = 800.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(context)
                .setHeader(R.layout.header_vehical_list)
                .setContentHolder(new GridHolder(5))
                .setAdapter(new GridMenuAdapter(activity, R.layout.vehicle_menu_grid_item, menu))
                .setPadding(20, 20, 20, 20)
                .setContentHeight((int) (height*0.4))
                .setExpanded(false)
                 .create();
        // The cast holds because the content holder is a GridHolder, whose holder view is a
        // GridView.
        GridView grid = (GridView) dialog.getHolderView();

        grid.setVerticalSpacing(30);
        grid.setOnItemClickListener(new GridCLickListener());
    }

    class VehicleDialogInterface implements VehicleCardInterface {

        @Override
        public void callback(Device device, View view) {
        // The device field is swapped before the sheet shows, so the intents built later in
        // GridCLickListener carry this device and not the one passed to the constructor.
        DialogPlus.this.device=device;
        DialogPlus.this.dialog.show();
        // The header view is looked up on every call, so the name always matches the device that
        // was just passed in. The close button gets a fresh listener each time.
        View headerView = dialog.getHeaderView();

        TextView deviceName = headerView.findViewById(R.id.vehicle_header_name);
        deviceName.setText(device.getName());

        headerView.findViewById(R.id.closeHeader).setOnClickListener(new ClickListener());

        }

        class ClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        }

    }
    class GridCLickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int which, long l) {
            final TwMenu data = (TwMenu) adapter.getAdapter().getItem(which);
            Intent intent = null;
            // Actions are chosen by icon, not by grid position, so changing the order of menu.add
            // calls does not change what any item does.
            switch (data.icon) {
                case R.drawable.ic_dialog_live_icon: {
                    intent = new Intent(activity, LiveSingleTrackingActivity.class);
                    intent.putExtra("device", device);
                    break;
                }
                case R.drawable.ic_dialog_report_icon:
                    intent = new Intent(activity, ReportListActivity.class);
                    intent.putExtra("device", device);
                    break;
                case R.drawable.ic_dialog_history_icon:
                    intent = new Intent(activity, DeviceHistoryActivity.class);
                    intent.putExtra("device", device);
                    break;
                case R.drawable.ic_geo:
                    intent = new Intent(activity, DeviceGeofenceListActivity.class);
                    intent.putExtra("device", device);
                    break;
                case R.drawable.ic_dialog_services_icon: {
                    intent = new Intent(activity, ServiceListActivity.class);
                    intent.putExtra("device", device);

                    break;
                }
                case R.drawable.ic_dialog_device_edit_icon:
                    intent = new Intent(activity, DeviceEditActivity.class);
                    intent.putExtra("device", device);

                    break;
                case R.drawable.ic_dialog_lock_icon: {

                    intent = new Intent(activity, LockActivity.class);
                    intent.putExtra("device", device);
                    Log.e("device_id", String.valueOf(device.getId()));


                    break;
                }
                case R.drawable.ic_dialog_notifications_icon: {

                    intent = new Intent(activity, DeviceMessageActivity.class);
                    intent.putExtra("device", device);
                    break;
                }

                case R.drawable.ic_dialog_direction_icon:
                    // Double.parseDouble needs the latitude and longitude strings to be numeric. A
                    // non-numeric value throws here, before any intent is built.
                    String direction="http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(device.getLatitude()) + "," + Double.parseDouble(device.getLongitude()) + "&dirflg=d&layer=t";
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(direction));
                    // Naming the class explicitly sends the directions URL straight to that maps
                    // activity, with no app chooser.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                    break;
                case R.drawable.ic_dialog_share_icon: {

                    String map = "http://maps.google.com/maps?q=loc:" + device.getLatitude() + "," + device.getLongitude();
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The shared plain text holds the vehicle name, address, tracker time and a
                    // map link built from the raw coordinate strings.
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "Vehicle Name - " + device.getName() + "\nLocation - " + device.getAddress() + "\nDate - " + device.getDt_tracker() + "\nMap - " + Uri.parse(map));
                    break;
                }

                case R.drawable.ic_configur_alert_icon: {
                    intent = new Intent(activity, DeviceAlertActivity.class);
                    intent.putExtra("device", device);
                    break;
                }
                default:
                    // An icon with no matching case builds no intent, so the tap does nothing.
                    intent = null;
                    break;
            }
            if (intent != null)
                activity.startActivity(intent);
        }

    }

}
