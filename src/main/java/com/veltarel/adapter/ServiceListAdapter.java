/*
 * Lists vehicle services in a ListView. Each row shows the service name, the last and next service
 * values and the time left. It also shows a one-letter badge over a background picked by position.
 * A service flagged as due replaces the time left with a bold red "Due" and hides the label beside
 * it. One view type per position keeps that due styling on the row it was set for.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.model.Service;

public class ServiceListAdapter extends ArrayAdapter<Service> {

    //Bg colors pattern based on loopcount
    private int[] backgrounds = {R.drawable.text_bg_cyan, R.drawable.text_bg_green, R.drawable.text_bg_indigo, R.drawable.text_bg_red, R.drawable.text_bg_purple, R.drawable.text_bg_brown};
    /**
     * Used for resource and theme lookups when a due row is coloured.
     */
    Context context;

    public ServiceListAdapter(Context context, int resource, Service[] objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        Service service = getItem(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.service_list_view, parent, false);
        }

        TextView txt_service_name = convertView.findViewById(R.id.txt_service_name);
        TextView txt_left = convertView.findViewById(R.id.txt_left);
        TextView txt_last_service = convertView.findViewById(R.id.txt_last_service);
        TextView txt_next_service = convertView.findViewById(R.id.txt_next_service);
        TextView subjectIcon = convertView.findViewById(R.id.subject_icon);
        TextView txt_left_text = convertView.findViewById(R.id.left);

        txt_service_name.setText(service.getName());
        txt_last_service.setText(service.getLast_service_at());
        txt_next_service.setText(service.getNext_service_at());
        txt_left.setText(service.getTime_left());

        // Only the value 1 counts as due; any other value keeps the time-left text set just above.
        if (service.getIs_due() == 1) {
            txt_left.setText("Due");
            txt_left.setTypeface(null, Typeface.BOLD);
            txt_left.setTextSize(14);
            txt_left_text.setVisibility(View.GONE);
            // The theme-aware getColor overload exists from API 23 onward, so older devices use
            // the plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txt_left.setTextColor(context.getResources().getColor(R.color.material_red_400, context.getTheme()));
            } else {
                txt_left.setTextColor(context.getResources().getColor(R.color.material_red_400));
            }
        }
        // Takes the first letter of the name in upper case, so the name must be non-null and
        // non-empty.
        subjectIcon.setText(String.valueOf(service.getName().toUpperCase().charAt(0)));
        // Cycles through the six backgrounds by position: position 7 gives 7 % 6 = 1, the green
        // one.
        subjectIcon.setBackgroundResource(backgrounds[position % backgrounds.length]);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Paired with getItemViewType: there is one view type per item, and at least one for a
        // list with no services.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
