/*
 * Fills a grid of menu entries, inflating the layout resource given at construction for every cell
 * and setting its icon and name from the TwMenu at that position; no cell view is reused.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.TwMenu;
import com.veltarel.util.Util;

import java.util.ArrayList;

public class GridMenuAdapter extends ArrayAdapter<TwMenu> {

    Context context;
    int resource;
    String[] objects1;
    ArrayList<TwMenu> objects;

    public GridMenuAdapter(Context context, int resource, ArrayList<TwMenu> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View rowView = LayoutInflater.from(context)
                .inflate(resource, parent, false);

        TextView txtName = rowView.findViewById(R.id.grid_name);
        ImageView imageView = rowView.findViewById(R.id.grid_iv);
        // The icon field is passed to Util.setDrawable with the image view; the layout given at
        // construction must contain both grid_iv and grid_name.
        Util.setDrawable(context, imageView, objects.get(position).icon);
        txtName.setText(objects.get(position).names);

        return rowView;
    }
}
