/*
 * Wraps support desk entries in a plain ArrayAdapter with layout resource 0 and keeps the context
 * in a field.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.veltarel.model.SupportDesk;

public class SupportListAdapter extends ArrayAdapter<SupportDesk> {

    Context context;

    public SupportListAdapter(Context context, SupportDesk[] objects) {
        super(context, 0, objects);
        this.context = context;
    }
}
