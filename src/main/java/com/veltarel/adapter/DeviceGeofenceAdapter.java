/*
 * RecyclerView adapter that lists points of interest for one device. Each row shows a name, an
 * address, a type and a colored background, plus in and out checkboxes that mirror the geofence
 * flags. A checkbox change works out the full in/out pair and passes it to onCheckBoxRowClicked,
 * and a confirmed long press passes the stored flags to removeGeofence. Both hooks are empty here
 * and do something only when a subclass overrides them. The remove field, shared by all rows,
 * tells the checkbox listeners to stay silent while a row is being cleared.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DeviceGeofenceAdapter extends RecyclerView.Adapter<DeviceGeofenceAdapter.ViewHolder> {


  /**
   * Row backgrounds cycle through these six drawables by position.
   */
  private int[] backgrounds = {
      R.drawable.text_bg_cyan,
      R.drawable.text_bg_green,
      R.drawable.text_bg_indigo,
      R.drawable.text_bg_red,
      R.drawable.text_bg_purple,
      R.drawable.text_bg_brown
  };

  /**
   * The constructor replaces this with the list it receives, which is kept by reference.
   */
  private List<PointOfInterest> items = new ArrayList<>();
  Context context;
  int device_id;
  boolean remove = false;
  public DeviceGeofenceAdapter(Context context,int device_id, List<PointOfInterest> pointOfInterests) {
    this.context = context;
    this.items = pointOfInterests;
    this.device_id = device_id;
  }

  @Override
  public DeviceGeofenceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
    View view = LayoutInflater.from(parent.getContext())
                              .inflate(R.layout.list_of_device_geofence, parent, false);
    return new DeviceGeofenceAdapter.ViewHolder(view);
  }

  /**
   * This field is shared across rows and rewritten by every checkbox change, so it holds only the
   * latest result.
   */
  boolean is_in_out ;
  @Override
  public void onBindViewHolder(final DeviceGeofenceAdapter.ViewHolder holder,
                               final int position) {

      final PointOfInterest poi = items.get(position);
    // position % 6 repeats the colors; for example, position 7 gets index 1, the green background.
    holder.background.setBackgroundResource(backgrounds[position % backgrounds.length]);
    holder.txt_poi_name.setText(Util.toCamelCase(poi.getName()));
    holder.txt_poi_address.setText(poi.getAddress());
    holder.txt_poi_type.setText(Util.toCamelCase(poi.getType()));

    // A recycled row is cleared first, with the last item's listeners taken off so that nothing
    // is reported for it. Then only a flag of 1 checks a box.
    holder.check_in.setOnCheckedChangeListener(null);
    holder.check_out.setOnCheckedChangeListener(null);
    holder.check_in.setChecked(false);
    holder.check_out.setChecked(false);
    holder.check_in_out.setVisibility(View.GONE);
    if(poi.getGeofence() != null) {
      // check_in_out is shown when either flag is 1. Without a geofence it stays hidden, as set
      // above.
      if ((poi.getGeofence().getIn() == 1 || poi.getGeofence().getOut() == 1)) {
        holder.check_in_out.setVisibility(View.VISIBLE);
      } else {
        holder.check_in_out.setVisibility(View.GONE);
      }
      if (poi.getGeofence().getIn() == 1) {
        holder.check_in.setChecked(true);
      }
      if (poi.getGeofence().getOut() == 1) {
        holder.check_out.setChecked(true);
      }
    }

    holder.check_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // in comes from the other box's current state and out from this change. So with in
          // checked and out just unchecked, the hook gets (1, 0).
          boolean  in_is_checked =  holder.check_in.isChecked();
          int in = 0;
          if( holder.check_in.isChecked()){
            in = 1;
          }
          // The combined box follows whether at least one of the two boxes is checked.
          is_in_out =  (isChecked   || in_is_checked       );
         if(is_in_out){
          holder.check_in_out.setVisibility(View.VISIBLE);
         }
         else{
           holder.check_in_out.setVisibility(View.GONE);
         }
         if(!remove) {
           int out = 1;
           if (!isChecked) {
             out = 0;
           }
           onCheckBoxRowClicked(in, out, device_id, poi.getId());
         }
        }
    });
    holder.check_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Mirror of the out listener: out is read from the other box and in from this change.
          // For example, in just checked with out unchecked gives (1, 0).
          boolean out_is_checked =  holder.check_out.isChecked();
          int out = 0;
          if(holder.check_out.isChecked()){
            out = 1;
          }
          is_in_out = ( isChecked || out_is_checked       );
          if(is_in_out){
            holder.check_in_out.setVisibility(View.VISIBLE);
          }
          else{
            holder.check_in_out.setVisibility(View.GONE);
          }
          if(!remove) {
            int in = 1;
            if (!isChecked) {
              in = 0;
            }
            onCheckBoxRowClicked(in, out, device_id, poi.getId());
          }
        }
    });
    // Returning true consumes the long press, so no click follows it.
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete");
        builder.setMessage("Do you want to delete geofence ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // suppress the checkbox callbacks while the row is cleared
            remove = true;
            // The stored flags, 0 without a geofence, go out with status 1 before the boxes are
            // cleared. remove is reset afterwards so later taps report again.
            removeGeofence(poi.getGeofence() == null ? 0 : poi.getGeofence().getIn(), poi.getGeofence() == null ? 0 : poi.getGeofence().getOut(), device_id, poi.getId(), 1);
            // When a box actually changes state here, its listener hides check_in_out but skips
            // the hook, because remove is still true.
            holder.check_in.setChecked(false);
            holder.check_out.setChecked(false);
            dialog.dismiss();
            remove = false;
          }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
        }
    });
  }


  /**
   * Empty hook called with the new in and out flags, each 0 or 1, plus the device id and the
   * point-of-interest id. A subclass overrides it to act on the change.
   */
  protected void onCheckBoxRowClicked(int in,int out, int device_id, int id) {
  }


  /**
   * Empty hook for deletion, called with the stored flags, both ids and status 1.
   */
  protected void removeGeofence(int in,int out, int device_id, int id, int status) {
  }
  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are row positions, so an item's id changes if rows before it are added or removed.
    return position;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    TextView txt_poi_type;
    TextView txt_poi_name;
    TextView txt_poi_address;
    LinearLayout background;
    CheckBox check_in, check_out,check_in_out;





    /**
     * Looks each child view up once per inflated row, so binding reuses these references without
     * repeated findViewById calls.
     */
    public ViewHolder(View view) {
      super(view);
      txt_poi_name = view.findViewById(R.id.txt_poi_name);
      txt_poi_address = view.findViewById(R.id.txt_poi_address);
      background = view.findViewById(R.id.liner_background);
      txt_poi_type = view.findViewById(R.id.txt_poi_type);

      check_in = view.findViewById(R.id.check_in);
      check_out = view.findViewById(R.id.check_out);
      check_in_out = view.findViewById(R.id.check_in_out);
     }




  }

}
