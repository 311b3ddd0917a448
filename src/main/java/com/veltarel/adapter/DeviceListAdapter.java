/*
 * Binds a list of tracked devices into swipeable RecyclerView rows, showing each one's state as a
 * colored vehicle icon and status strip, plus its ignition, AC, temperature, fuel and connection
 * indicators and a defence toggle. onCreateViewHolder inflates a row and MyViewHolder looks up its
 * views once; onBindViewHolder then fills them for one device and attaches fresh click listeners.
 * Every row's SwipeRevealLayout reports to this adapter, which keeps one swiping flag shared by
 * all rows and exposes it through getSwipe. Tapping a row's map opens live tracking, its more area
 * opens a details dialog, and its defence area flips that alert and sends the change.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.veltarel.R;
import com.veltarel.activities.LiveSingleTrackingActivity;
import com.veltarel.common.Utility.Utility;
import com.veltarel.helper.DialogPlus;
import com.veltarel.model.Device;
import com.veltarel.util.Util;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.MyViewHolder> implements SwipeRevealLayout.SwipeListener {
    private Context context;
    /**
     * One flag for the whole list, not one per row: any row sliding or opening sets it, and any
     * row closing clears it, even while another row is still open.
     */
    private boolean swiping = false;
    /**
     * The caller's list reference is stored as is, so later changes the caller makes to it are
     * seen by getItemCount and binding once the adapter is notified.
     */
    private List<Device> devices;
    /**
     * Handed to DialogPlus together with the context when a row's more area is tapped.
     */
    private Activity activity;

    public DeviceListAdapter(Context context, Activity activity, List<Device> devices) {
        this.context = context;
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public void onClosed(SwipeRevealLayout view) {
        swiping = false;
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
        swiping = true;
    }

    /**
     * Called while a row is being dragged, so the flag is already set before the row is fully
     * open.
     */
    @Override
    public void onSlide(SwipeRevealLayout view, float v) {
        swiping = true;
    }

    @Override
    public DeviceListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_list_view, parent, false);

        return new DeviceListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceListAdapter.MyViewHolder holder, final int position) {
        // Captured as final for the click listeners set below; because every bind replaces those
        // listeners, a recycled row always acts on the device it currently shows.
        final Device device = devices.get(position);

        // States are matched by substring on the lower-cased text, in this order, so a state
        // containing both "moving" and "stopped" counts as moving; a state matching none of the
        // four leaves the icon and status strip as they were.
        if (device.getState().toLowerCase().contains("moving")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(context, "car_1_green"));
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable; the same split repeats for every background set below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.view_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg2_light));
            } else {
                holder.view_status.setBackground(context.getResources().getDrawable(R.drawable.bg2_light));
            }
        } else if (device.getState().toLowerCase().contains("offline")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(context, "car_1_red"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.view_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg1_light));
            } else {
                holder.view_status.setBackground(context.getResources().getDrawable(R.drawable.bg1_light));
            }
        } else if (device.getState().toLowerCase().contains("stopped")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(context, "car_1_yellow"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.view_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg3_light));
            } else {
                holder.view_status.setBackground(context.getResources().getDrawable(R.drawable.bg3_light));
            }
        } else if (device.getState().toLowerCase().contains("idle")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(context, "car_1_orange"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.view_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg4_light));
            } else {
                holder.view_status.setBackground(context.getResources().getDrawable(R.drawable.bg4_light));
            }
        }
        //Load actual device icon
        if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {
            String icon_file = device.getIcon_file();
            // Drops the extension so the name can match a drawable, e.g. "truck_blue.png" becomes
            // "truck_blue". A name without one is kept whole.
            String iconName = Util.iconName(icon_file);
            // A positive id means a bundled drawable with that name was found, and it takes
            // precedence over any download.
            if (Util.getDrawableFromName(context, iconName) > 0) {
                holder.imageView.setImageResource(Util.getDrawableFromName(context, iconName));
            } else if (device.getIcon() != null) {
                // With no bundled match, the icon path is fetched relative to the server base URL,
                // and if that load fails Glide shows the default icon for the device's state
                // instead.
                Glide.with(context).load(Util.getBaseUrl(context) + device.getIcon())
                        .apply(new RequestOptions()
                                .error(Util.changeDefaultIconId(context, device.getState())))
                        .into(holder.imageView);
            } else {
                // With neither a bundled drawable nor a server path, the state's default icon is
                // loaded directly through Glide.
                Glide.with(context).load(Util.changeDefaultIconId(context, device.getState()))
                        .apply(new RequestOptions()
                                .error(Util.changeDefaultIconId(context, device.getState())))
                        .into(holder.imageView);
            }
        }
        //show ignition status
        if (device.getIgnition_status() == 1)
            holder.image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
        else
            holder.image_ignition_status.setImageResource(R.drawable.ic_iginition_off);

        //show AC icon
        if (device.getSensors() != null && (device.getSensors().getAc() != null && device.getSensors().getAc().equals("1"))) {
            holder.image_ac.setVisibility(View.VISIBLE);
            holder.image_ac.setImageResource(R.drawable.ic_ac_icon_on);
        } else if (device.getSensors() != null && (device.getSensors().getAc() != null && device.getSensors().getAc().equals("0"))) {
            holder.image_ac.setVisibility(View.VISIBLE);
            holder.image_ac.setImageResource(R.drawable.ic_ac_icon_off);
        } else {
            holder.image_ac.setVisibility(View.GONE);
        }

        //show temperature value
        if (device.getSensors() != null && (device.getSensors().getTemperature() != null && device.getSensors().getTemperature().trim().length() > 0)) {
            holder.linearTemperature.setVisibility(View.VISIBLE);
            holder.txt_temperature.setText(device.getSensors().getTemperature());
        } else {
            holder.linearTemperature.setVisibility(View.GONE);
        }

        //show fuel value
        if (device.getSensors() != null && (device.getSensors().getFuel() != null && device.getSensors().getFuel().trim().length() > 0)) {
            holder.linearFuel.setVisibility(View.VISIBLE);
            holder.txt_fuel.setText(device.getSensors().getFuel());
        } else {
            holder.linearFuel.setVisibility(View.GONE);
        }

        // Connection 2 is green, 1 is orange, and every other value, including 0 or negatives, is
        // grey.
        if (device.getConnection() == 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.connection_green));
            } else {
                holder.txt_connection_status.setBackground(context.getResources().getDrawable(R.drawable.connection_green));
            }
        } else if (device.getConnection() == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.connection_orange));
            } else {
                holder.txt_connection_status.setBackground(context.getResources().getDrawable(R.drawable.connection_orange));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.connection_grey));
            } else {
                holder.txt_connection_status.setBackground(context.getResources().getDrawable(R.drawable.connection_grey));
            }
        }

        holder.txt_device.setText(device.getName());
        // Set in scale-independent pixels so the name follows the user's font scale setting.
        holder.txt_device.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.txt_unit_of_speed.setText(device.getUnit_of_speed());
        holder.txt_device_status.setText(device.getStatus());
        if (device.getSpeed() != null && device.getSpeed().trim().length() > 0)
            holder.txt_device_speed.setText(device.getSpeed());
        else
            holder.txt_device_speed.setText(device.getSpeed());

        //track swipe state of the device row
        holder.swipe_layout.setSwipeListener(this);
        //when click device more details
        holder.linear_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(context);
                // The dialog is built for this device, then its card interface callback is called
                // with the device and the tapped view.
                DialogPlus dialog = new DialogPlus(context, activity, device);
                dialog.mVehicleCardInterface.callback(device, v);
            }
        });

        //show device defence state and toggle it on tap
        if (device.getDefence() == 1) {
            holder.img_defence.setVisibility(View.VISIBLE);
            holder.linear_defence.setBackgroundResource(R.color.material_green_700);
        } else {
            holder.img_defence.setVisibility(View.INVISIBLE);
            holder.linear_defence.setBackgroundResource(R.color.colorPrimary);

        }
        holder.linear_defence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle treats only 0 as off, so any other value, including 1, is switched to
                // 0. The device object is changed in place, so a later rebind of this row shows
                // the new state. The server call carries the new value, the API key as a bearer
                // token and an empty string argument.
                if (device.getDefence() == 0) {
                    device.setDefence(1);
                    holder.img_defence.setVisibility(View.VISIBLE);
                    Utility.updateDeviceAlert(context, "Bearer " + Util.getApiKey(context), device.getId(), "defence", "", 1);
                    holder.linear_defence.setBackgroundResource(R.color.material_green_700);
                } else {
                    device.setDefence(0);
                    holder.img_defence.setVisibility(View.INVISIBLE);
                    Utility.updateDeviceAlert(context, "Bearer " + Util.getApiKey(context), device.getId(), "defence", "", 0);
                    holder.linear_defence.setBackgroundResource(R.color.colorPrimary);
                }
            }
        });

        holder.mapFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveSingleTrackingActivity.class);
                // Putting the device into the intent requires Device to be Serializable or
                // Parcelable; it travels under the key "device".
                intent.putExtra("device", device);
                Log.e("device_id", String.valueOf(device.getId()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Reports the shared flag, which stays true from the first slide of any row until some row
     * closes.
     */
    public boolean getSwipe() {
        return swiping;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the slot rather than the device; a device
        // that moves to another position gets a new id.
        return position;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated so that binding avoids
     * repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_device, txt_device_speed;
        ImageView imageView;
        TextView txt_unit_of_speed;
        TextView txt_device_status, txt_connection_status;
        SwipeRevealLayout swipe_layout;
        View view_status;
        RelativeLayout linear_more, linear_defence;
        ImageView img_defence, image_ignition_status, image_ac;
        RelativeLayout linearTemperature;
        TextView txt_temperature;
        LinearLayout linearFuel;
        TextView txt_fuel;
        FrameLayout mapFrameLayout;

        public MyViewHolder(View view) {
            super(view);

            mapFrameLayout = view.findViewById(R.id.mapFrameLayout);
            swipe_layout = view.findViewById(R.id.swipe_layout);
            linear_more = view.findViewById(R.id.linear_more);
            linear_defence = view.findViewById(R.id.linear_defence);
            txt_device = view.findViewById(R.id.txt_device);
            txt_device_speed = view.findViewById(R.id.txt_device_speed);
            txt_device_status = view.findViewById(R.id.txt_device_status);
            imageView = view.findViewById(R.id.image);
            image_ignition_status = view.findViewById(R.id.image_ignition_status);
            txt_unit_of_speed = view.findViewById(R.id.txt_unit_of_speed);
            view_status = view.findViewById(R.id.view_status);
            txt_connection_status = view.findViewById(R.id.txt_connection_status);
            img_defence = view.findViewById(R.id.img_defence);
            image_ac = view.findViewById(R.id.image_ac);
            linearTemperature = view.findViewById(R.id.linearTemperature);
            txt_temperature = view.findViewById(R.id.txt_temperature);
            linearFuel = view.findViewById(R.id.linearFuel);
            txt_fuel = view.findViewById(R.id.txt_fuel);
        }
    }

}
