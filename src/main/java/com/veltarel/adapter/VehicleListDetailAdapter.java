/*
 * Shows one card per tracked device in a RecyclerView and routes taps on the card to other
 * screens. Binding runs in a set order. First the movement state sets a coloured car icon and
 * badge. Then an icon file may replace that icon with a bundled drawable or one loaded by Glide,
 * and sensor values decide which ignition, AC, temperature and fuel widgets show. The defence
 * toggle changes the shared Device object and sends the new value to the server, so later binds of
 * that row show it. Tapping the map area opens live tracking, and tapping the "more" area opens a
 * DialogPlus card.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

public class VehicleListDetailAdapter extends RecyclerView.Adapter<VehicleListDetailAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the constructor's argument, which is kept as given, so the
     * caller and the adapter share one list.
     */
    private List<Device> items = new ArrayList<>();
    private Context ctx;
    /**
     * Passed to DialogPlus along with the context when the "more" area is tapped.
     */
    private Activity activity;


    /**
     * Looks up every child view once, when the holder is created, so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout mapFrameLayout;
        SwipeRevealLayout swipe_layout;
        TextView txt_device, txt_device_address, txt_device_speed, txt_connection_state, txt_device_status, txt_vehicle_last_time, txt_unit_of_speed;
        ImageView imageView, image_ignition_status, image_ac;
        RelativeLayout linear_more, linear_defence, linearTemperature;
        ImageView img_defence;
        LinearLayout linearFuel;
        TextView txt_fuel;
        TextView txt_temperature;


        public ViewHolder(View itemView) {
            super(itemView);
            mapFrameLayout = itemView.findViewById(R.id.mapFrameLayout);
            swipe_layout = itemView.findViewById(R.id.swipe_layout);
            txt_device = itemView.findViewById(R.id.txt_device);
            txt_device_address = itemView.findViewById(R.id.txt_device_address);
            txt_device_speed = itemView.findViewById(R.id.txt_device_speed);
            txt_connection_state = itemView.findViewById(R.id.txt_connection_state);
            image_ignition_status = itemView.findViewById(R.id.image_ignition_status);
            image_ac = itemView.findViewById(R.id.image_ac);
            txt_device_status = itemView.findViewById(R.id.txt_device_status);
            txt_vehicle_last_time = itemView.findViewById(R.id.txt_vehicle_last_time);
            txt_unit_of_speed = itemView.findViewById(R.id.txt_unit_of_speed);
            imageView = itemView.findViewById(R.id.image);
            // Set once per holder, so every icon bound later, whether bundled or loaded, is
            // stretched to the view's bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linear_more = itemView.findViewById(R.id.linear_more);
            linear_defence = itemView.findViewById(R.id.linear_defence);
            img_defence = itemView.findViewById(R.id.img_defence);
            linearTemperature = itemView.findViewById(R.id.linearTemperature);
            txt_temperature = itemView.findViewById(R.id.txt_temperature);
            linearFuel = itemView.findViewById(R.id.linearFuel);
            txt_fuel = itemView.findViewById(R.id.txt_fuel);

        }
    }


    public VehicleListDetailAdapter(Context ctx, Activity activity, List<Device> devices) {
        this.ctx = ctx;
        this.activity = activity;
        this.items = devices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_detail_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Device vehicle = items.get(position);

        // State matching ignores case, and only four states are known: moving is green, stopped
        // yellow, offline red and idle orange. For a null, blank or other state no branch runs, so
        // the icon and badge colour stay as they were on this holder.
        if (vehicle.getState() != null && vehicle.getState().trim().length() > 0 && (vehicle.getState().equalsIgnoreCase("moving"))) {
            holder.imageView.setImageResource(Util.getDrawableFromName(ctx, "car_1_green"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_green_400));
            } else {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_green_400));
            }
        } else if (vehicle.getState() != null && vehicle.getState().trim().length() > 0 && vehicle.getState().equalsIgnoreCase("stopped")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(ctx, "car_1_yellow"));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_yellow_400));
            } else {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_yellow_400));
            }
        } else if (vehicle.getState() != null && vehicle.getState().trim().length() > 0 && vehicle.getState().equalsIgnoreCase("offline")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(ctx, "car_1_red"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_red_400));
            } else {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_red_400));
            }
        } else if (vehicle.getState() != null && vehicle.getState().trim().length() > 0 && vehicle.getState().equalsIgnoreCase("idle")) {
            holder.imageView.setImageResource(Util.getDrawableFromName(ctx, "car_1_orange"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_orange_400));
            } else {
                holder.txt_connection_state.setBackgroundColor(ctx.getResources().getColor(R.color.material_orange_400));
            }
        }

        // Runs after the state icon so that a usable icon file replaces it. A null or blank icon
        // file keeps the state icon.
        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {

            String icon_file = vehicle.getIcon_file();
            // This strips the extension, so "truck.png" becomes "truck". A name with no "." is
            // kept whole.
            final String iconName = Util.iconName(icon_file);
            // A positive id is taken to mean a drawable with that name is bundled with the app. It
            // is then used directly instead of a network load.
            if (Util.getDrawableFromName(ctx, iconName) > 0) {
                // set already saved images
                holder.imageView.setImageResource(Util.getDrawableFromName(ctx, iconName));
            } else {
                // load from api server
                if (vehicle.getIcon() != null) {
                    // The icon path is appended to the base URL. If the load fails, Glide shows
                    // the default icon chosen from the vehicle state.
                    Glide.with(ctx).load(Util.getBaseUrl(ctx) + vehicle.getIcon())
                            .apply(new RequestOptions()
                                    .error(Util.changeDefaultIconId(ctx, vehicle.getState())))
                            .into(holder.imageView);
                } else {
                    // With no icon path, the state's default icon serves as both the image and the
                    // error image.
                    Glide.with(ctx).load(Util.changeDefaultIconId(ctx, vehicle.getState()))
                            .apply(new RequestOptions()
                                    .error(Util.changeDefaultIconId(ctx, vehicle.getState())))
                            .into(holder.imageView);
                }
            }
        }

        // Only 1 shows ignition on; every other value shows off.
        if (vehicle.getIgnition_status() == 1) {
            holder.image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
        } else {
            holder.image_ignition_status.setImageResource(R.drawable.ic_iginition_off);
        }

        // The AC icon shows only for sensor values "1" (on) and "0" (off). A missing sensors
        // object, a missing value or any other string hides it.
        if (vehicle.getSensors() != null
                && vehicle.getSensors().getAc() != null
                && vehicle.getSensors().getAc().equals("1")) {

            holder.image_ac.setVisibility(View.VISIBLE);
            holder.image_ac.setImageResource(R.drawable.ic_ac_icon_on);

        } else if (vehicle.getSensors() != null
                && vehicle.getSensors().getAc() != null
                && vehicle.getSensors().getAc().equals("0")) {

            holder.image_ac.setVisibility(View.VISIBLE);
            holder.image_ac.setImageResource(R.drawable.ic_ac_icon_off);

        } else {
            holder.image_ac.setVisibility(View.GONE);
        }


        // The temperature and fuel rows show only when their text is non-blank. Otherwise they are
        // hidden with GONE so they take no space.
        if (vehicle.getSensors() != null && vehicle.getSensors().getTemperature() != null && vehicle.getSensors().getTemperature().trim().length() > 0) {
            holder.linearTemperature.setVisibility(View.VISIBLE);
            holder.txt_temperature.setText(vehicle.getSensors().getTemperature());
        } else {
            holder.linearTemperature.setVisibility(View.GONE);
        }

        if (vehicle.getSensors() != null && vehicle.getSensors().getFuel() != null && vehicle.getSensors().getFuel().trim().length() > 0) {
            holder.linearFuel.setVisibility(View.VISIBLE);
            holder.txt_fuel.setText(vehicle.getSensors().getFuel());
        } else {
            holder.linearFuel.setVisibility(View.GONE);
        }

        holder.txt_device.setText(vehicle.getName());
        holder.txt_vehicle_last_time.setText(Util.formatDate(vehicle.getDt_tracker()));
        holder.txt_device_status.setText(vehicle.getStatus());
        holder.txt_device_address.setText(vehicle.getAddress());
        holder.txt_device_speed.setText(vehicle.getSpeed());
        holder.txt_unit_of_speed.setText(vehicle.getUnit_of_speed());

        // Hides the keyboard, builds a DialogPlus for this vehicle, and calls its card callback
        // with the tapped view.
        holder.linear_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(ctx);
                DialogPlus mDialog = new DialogPlus(ctx, activity, vehicle);
                mDialog.mVehicleCardInterface.callback(vehicle, v);
            }
        });

        // INVISIBLE rather than GONE keeps the icon's space, so the defence area does not change
        // size between the two states.
        if (vehicle.getDefence() == 1) {
            holder.img_defence.setVisibility(View.VISIBLE);
            holder.linear_defence.setBackgroundResource(R.color.material_green_700);
        } else {
            holder.img_defence.setVisibility(View.INVISIBLE);
            holder.linear_defence.setBackgroundResource(R.color.colorPrimary);
        }

        // Flips the defence flag on the Device itself, updates the icon and background to match,
        // and sends the new value with updateDeviceAlert. For example, a vehicle at 0 is set to 1,
        // payload 1 is sent and the area turns green. The next tap sends 0 and restores the
        // primary colour.
        holder.linear_defence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int payload; // 0 means false and 1 means true
                if (vehicle.getDefence() == 0) {
                    vehicle.setDefence(1);
                    payload = 1;
                    holder.img_defence.setVisibility(View.VISIBLE);
                    // The request is authorised with a bearer token built from the stored API key.
                    String authToken = "Bearer " + Util.getApiKey(ctx);
                    Utility.updateDeviceAlert(ctx, authToken, vehicle.getId(), "defence", "", payload);
                    holder.linear_defence.setBackgroundResource(R.color.material_green_700);
                } else {
                    vehicle.setDefence(0);
                    payload = 0;
                    holder.img_defence.setVisibility(View.INVISIBLE);
                    String authToken = "Bearer " + Util.getApiKey(ctx);
                    Utility.updateDeviceAlert(ctx, authToken, vehicle.getId(), "defence", "", payload);
                    holder.linear_defence.setBackgroundResource(R.color.colorPrimary);
                }
            }
        });

        holder.mapFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole Device goes as the "device" extra, so Device must be a type
                // Intent.putExtra accepts, such as Serializable or Parcelable.
                Intent intent = new Intent(ctx, LiveSingleTrackingActivity.class);
                intent.putExtra("device", vehicle);
                // Logs the device id at error level on each tap.
                Log.e("device_id", String.valueOf(vehicle.getId()));
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so a change the caller makes shows only after the
        // caller notifies the adapter.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes whenever its position does.
        return position;
    }

}
