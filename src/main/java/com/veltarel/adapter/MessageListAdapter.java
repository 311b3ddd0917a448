/*
 * Shows alert messages as RecyclerView rows and opens a map screen for the one tapped. The adapter
 * keeps the caller's list itself, so onItemMove reorders that same list and the caller sees the
 * new order. Each bind fills the row from one Message and chooses the icon from the alert type
 * text. It also attaches a click listener that copies the message fields into an Intent for
 * MapActivity.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.activities.MapActivity;
import com.veltarel.model.Message;
import com.veltarel.util.Util;

import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller. getItemCount, onBindViewHolder and onItemMove all index
     * into it, so it must not be null.
     */
    private List<Message> messages;
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MessageListAdapter(Context mContext, List<Message> messages) {
        this.mContext = mContext;
        this.messages = messages;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_view, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Message message = messages.get(position);
        // The raw timestamp goes to Util.formatDate with two patterns: the one it is read in, and
        // the day-month-year, 12-hour pattern it is shown in.
        holder.txt_notification_date.setText(Util.formatDate(message.getAlert_timestamp(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a"));
        holder.txt_device_name.setText(message.getDevice_name());
        holder.txt_notification_description.setText(message.getAlert_type());
        holder.txt_notification_address.setText(message.getAddress());
        // The checks are case-insensitive substring tests taken in order, so the first match picks
        // the icon. An alert type that matches none gets the default icon, and a null alert type
        // would throw here.
        if (message.getAlert_type().toLowerCase().contains("ignition on")) {
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ignition_on));
        } else if (message.getAlert_type().toLowerCase().contains("ignition off")) {
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ignition_off));
        } else if (message.getAlert_type().toLowerCase().contains("overspeed")) {
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.overspeed));
            // Builds on the text set a few lines up, so a type of "Overspeed" with speed 85 reads
            // "Overspeed (85)". That text is reset on each bind, so a recycled row does not gather
            // repeated suffixes.
            holder.txt_notification_description.setText(holder.txt_notification_description.getText() + " (" + message.getSpeed() + ")");
        } else {
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notifications_default));
        }

        // A new listener is set on each bind, so the captured message is always the one at the
        // row's current position.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra("alert_type", message.getAlert_type());
                intent.putExtra("device_name", message.getDevice_name());
                intent.putExtra("alert_description", message.getAlert_description());
                intent.putExtra("latitude", message.getLatitude());
                intent.putExtra("longitude", message.getLongitude());
                intent.putExtra("longitude", message.getLongitude());
                intent.putExtra("speed", message.getSpeed());
                intent.putExtra("address", message.getAddress());
                mContext.startActivity(intent);
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_notification_date, txt_device_name, txt_notification_description, txt_notification_address;
        ImageView imageView;
        LinearLayout mainView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            txt_notification_date = itemView.findViewById(R.id.txt_notification_date);
            txt_device_name = itemView.findViewById(R.id.txt_device_name);
            txt_notification_description = itemView.findViewById(R.id.txt_notification_description);
            txt_notification_address = itemView.findViewById(R.id.txt_notification_address);
            mainView = itemView.findViewById(R.id.main_view);
        }
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Moves one item by swapping it with each neighbour in turn, which shifts every item between
     * the two positions by one place. For [A,B,C,D] moving 1 to 3: swap(1,2) gives [A,C,B,D], then
     * swap(2,3) gives [A,C,D,B]. The list is changed before notifyItemMoved so the RecyclerView
     * animates to data that already holds the new order. It always returns true.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        //move item and callback
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(messages, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(messages, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

}
