/*
 * Lists points of interest in a ListView through ArrayAdapter. getView fills a row with the name
 * and type passed through Util.toCamelCase, the raw address, and a "C" marker for circle shapes.
 * The view type methods give each position its own type, so a reused row only comes back to the
 * position that built it.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Util;

public class PoiAdapter extends ArrayAdapter<PointOfInterest> {
    Context context;

    public PoiAdapter(Context context, int resource, PointOfInterest[] objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        PointOfInterest poi = getItem(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_of_poi, parent, false);
        }

        TextView txt_poi_name = convertView.findViewById(R.id.txt_poi_name);
        TextView txt_poi_address = convertView.findViewById(R.id.txt_poi_address);
        TextView txt_poi_type = convertView.findViewById(R.id.txt_poi_type);
        TextView txt_shape = convertView.findViewById(R.id.txt_shape);

        txt_poi_name.setText(Util.toCamelCase(poi.getName()));
        txt_poi_address.setText(poi.getAddress());
        txt_poi_type.setText(Util.toCamelCase(poi.getType()));
        // Only a shape of exactly "circle" sets the marker, and a null shape would throw. A row
        // for any other shape keeps the text its layout was inflated with.
        if (poi.getShape().equals("circle")) {
            txt_shape.setText("C");
        }
        return convertView;
    }

    /**
     * Paired with getItemViewType: there is one view type per item, and at least one for a list
     * with no points.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        // The position itself is the type, which gives each row its own type.
        return position;
    }
}
