/*
 * Spinner adapter over country names that shows a flag beside each name. The flag is the drawable
 * named by the lowercased country, so "India" needs a drawable called "india". When onlyShowCode
 * is set, the closed spinner shows the country's dialing code from a fixed map instead of its
 * name. The open list always shows names.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.util.Util;

import java.util.HashMap;
import java.util.Map;

public class CountryAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Set at construction; it changes only getView, not getDropDownView.
     */
    boolean onlyShowCode;

    public CountryAdapter(Context context, String arr[], boolean onlyShowCode) {
        super(context, 0, arr);
        this.context = context;
        this.onlyShowCode = onlyShowCode;

        //put multiple values
        countryCode.put("Ghana", "+233");
        // Field initializers run before the constructor body, so countryCode already exists when
        // these entries are put.
        countryCode.put("India", "+91");
        countryCode.put("Canada", "+1");
        countryCode.put("Philippines", "+63");
        countryCode.put("Zimbabwe", "+263");
        countryCode.put("Kenya", "+254");

    }
    /**
     * Keys must equal the array strings exactly, case included. A name with no entry makes get
     * return null; for example, "india" finds nothing where "India" finds "+91".
     */
    Map<String, String> countryCode = new HashMap<String, String>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        // Clears the spinner's own padding so the selected row sits flush; the inflated view's
        // padding is also cleared below.
        parent.setPadding(0, 0, 0, 0);
        final String object = getItem(position);
            getResourseId(context, object.toLowerCase(), "drawable", context.getPackageName());
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.spinner_country_selected, parent,false);
        view.setPadding(0, 0, 0, 0);
        TextView textViewSpinner = view.findViewById(R.id.tv_tinted_spinner);
        if (onlyShowCode) {
            // For example, "Kenya" shows "+254" here instead of its name.
            textViewSpinner.setText(countryCode.get(object));
        } else {
            textViewSpinner.setText(object);
        }
        ImageView img = view.findViewById(R.id.countryFlagImage);
        img.setImageResource(Util.getDrawableFromName(context, object.toLowerCase()));

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
              final String object = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_country_dropdown_view, parent, false);

        TextView textViewSpinner = view.findViewById(R.id.tv_tinted_spinner);
        ImageView img = view.findViewById(R.id.countryFlagImage);
        img.setImageResource(Util.getDrawableFromName(context, object.toLowerCase()));

        textViewSpinner.setText(object);

        return view;
    }


    /**
     * Finds the Android resource ID from the name and type.
     *
     * @param context     Where to get the resources from.
     * @param name        The name of the resource.
     * @param type        The type of resource to be found.  Typical types are
     *                    "drawable", "raw", "string".
     * @param packageName The package the resource belongs to.
     * @throws RuntimeException The lookup failed.
     */
    public static int getResourseId(Context context,
                                    String name, String type, String packageName) throws RuntimeException {
        try {
            // getIdentifier returns 0 when no resource matches, so a missing name gives 0 rather
            // than an exception. Only exceptions thrown inside the call are wrapped as a
            // RuntimeException.
            return context.getResources().getIdentifier(name,
                    type, packageName);
        } catch (Exception e) {
            throw new RuntimeException("Error getting Resource ID.", e);
        }
    }




}
