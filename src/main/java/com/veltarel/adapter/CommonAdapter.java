/*
 * Spinner adapter for a plain String array. The closed spinner shows the selected string in
 * spinner_textview, and the open list shows each string in ms__list_item.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.veltarel.R;

public class CommonAdapter extends ArrayAdapter<String> {

    Context context;
    public CommonAdapter(Context context, String s[]) {
        super(context, 0, s);
        this.context = context;
     }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads from the array given to the superclass; this class keeps no separate copy.
        final String object = getItem(position);
 
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_textview, parent, false);

        TextView textViewSpinner = view.findViewById(R.id.tv_tinted_spinner);
        textViewSpinner.setText(object);
        return view;
    }
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final String object = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both layouts must contain a TextView with the id tv_tinted_spinner, because both methods
        // look the label up by that id.
        View view = inflater.inflate(R.layout.ms__list_item, parent, false);
        TextView textViewSpinner = view.findViewById(R.id.tv_tinted_spinner);
        textViewSpinner.setText(object);
        return view;
    }
}
