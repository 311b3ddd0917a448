package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.model.Account;

/**
 * Lists accounts, each with a coloured badge showing the first letter of its name.
 */
public class FollowAdapter extends ArrayAdapter<Account> {

    Context context;
    private int[] backgrounds = new int[]{
            R.drawable.text_bg_cyan,
            R.drawable.text_bg_green,
            R.drawable.text_bg_indigo,
            R.drawable.text_bg_red,
            R.drawable.text_bg_purple,
            R.drawable.text_bg_brown
    };

    public FollowAdapter(@NonNull Context context, int resource, @NonNull Account[] objects) {
        super(context, resource, objects);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Account account = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.follow_list_view, parent, false);
        TextView text_name = convertView.findViewById(R.id.follow_name);
        TextView text_icon = convertView.findViewById(R.id.follow_icon);
        text_name.setText(account.getName());
        // The badge is the first character of the upper-cased name, so the name must be non-null
        // and non-empty.
        text_icon.setText(String.valueOf(account.getName().toUpperCase().charAt(0)));
        // Colours cycle through the six backgrounds by position, e.g. position 7 gives 7 % 6 = 1,
        // the green one.
        text_icon.setBackgroundResource(backgrounds[position % backgrounds.length]);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Giving each position its own view type means any convertView handed back was last used
        // for this same position. A list needs at least one type, even with no accounts.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
