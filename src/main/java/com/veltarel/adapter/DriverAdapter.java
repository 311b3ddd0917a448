/*
 * Lists drivers in a RecyclerView, with each row showing the name in camel case, the address, the
 * phone number and a round photo. onCreateViewHolder inflates list_of_driver_view, ViewHolder
 * looks up its four views once, and onBindViewHolder fills them and makes the whole row open that
 * driver's profile. Photos are fetched with Picasso from the server base URL.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.activities.DriverProfileActivity;
import com.veltarel.model.Driver;
import com.veltarel.util.Util;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.ViewHolder> {

    /**
     * This empty list is replaced by the constructor's argument, which is stored as passed.
     */
    private List<Driver> items = new ArrayList<>();
    Context context;

    public DriverAdapter(Context context, List<Driver> drivers) {
        this.context = context;
        this.items = drivers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_of_driver_view, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Driver driver = items.get(position);
        holder.txt_name.setText(Util.toCamelCase(driver.getName()));
        holder.txt_address.setText(driver.getAddress());
        holder.txt_phone_no.setText(driver.getPhone_number());
        //load driver photo
        if (driver.getImage_path() != null) {
            // A driver with an image path is loaded from base URL + "/img/" + path and scaled to
            // 100 by 100 pixels; for example, path "a.jpg" loads the base URL followed by
            // "/img/a.jpg".
            Picasso.with(context).load(Util.getBaseUrl(context) + "/img/" + driver.getImage_path())
                    .resize(100, 100).into(holder.driver_profile_photo);
        } else {
            // A recycled row drops the photo it showed and any load still on its way.
            Picasso.with(context).cancelRequest(holder.driver_profile_photo);
            holder.driver_profile_photo.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DriverProfileActivity.class);
                // Driver must be Serializable or Parcelable to travel in the intent, where it goes
                // under the key "driver".
                intent.putExtra("driver", driver);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it tracks the slot rather than the driver.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_phone_no;
        TextView txt_address;
        CircleImageView driver_profile_photo;

        public ViewHolder(View view) {
            super(view);

            txt_name = view.findViewById(R.id.txt_name);
            txt_phone_no = view.findViewById(R.id.txt_phone_no);
            txt_address = view.findViewById(R.id.txt_address);
            driver_profile_photo = view.findViewById(R.id.driver_profile_photo);
        }
    }

}
