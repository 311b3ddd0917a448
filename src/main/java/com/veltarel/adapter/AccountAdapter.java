/*
 * Lists saved accounts as rows that show each JSON object's "name", or "No Name" when
 * Util.validateResponseKey rejects that key. A tap on a row's settings text opens a popup menu.
 * Choosing the remove item passes that account's "api_token" to Util.removeAccount, deletes the
 * entry from the list and redraws the list.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;

import com.veltarel.R;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<JsonObject> {
     Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so removing an entry from it
     * here also changes what the adapter counts and shows.
     */
    ArrayList<JsonObject> accounts;

    public AccountAdapter(Context context, ArrayList<JsonObject> accounts) {
         super(context, 0, accounts);
         this.context = context;
        this.accounts = accounts;
     }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        final JsonObject object = accounts.get(position);
 
         LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View view = inflater.inflate(R.layout.manage_account_listview, parent, false);
 
         TextView txt_account = view.findViewById(R.id.txt_account);
         TextView txt_account_settings = view.findViewById(R.id.txt_account_settings);
        String name = "No Name";
          if (Util.validateResponseKey(object,"name")) {
              name = object.get("name").getAsString();
          }else{
              name = "No Name";
          }
        txt_account.setText(name);
        txt_account_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built again on each tap and anchored to the tapped settings view.
                // account_menu is inflated before show so its items exist when the menu opens.
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.remove_account:
                                 // The stored token is removed first, then the entry at this row's
                                 // position; notifyDataSetChanged then redraws the list with one
                                 // row fewer.
                                 Util.removeAccount(context,object.get("api_token").getAsString());
                                 accounts.remove(position);
                                 AccountAdapter.this.notifyDataSetChanged();
                                 break;
                        }

                        // Returning true marks every menu click as handled, including ids that the
                        // switch does not match.
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.account_menu);
                popupMenu.show();
            }
        });

        // Return the completed view to render on screen
        return view;
    }
}
