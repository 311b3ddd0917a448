/*
 * Lists drivers fetched from the API and filters them by name as the user types in the toolbar
 * search. Each onResume reloads the full array into drivers, then updateList reapplies the last
 * query through searchDriver, so an active search survives a reload. searchDriver rebuilds the
 * adapter from either the whole array or the matching names. The floating button opens
 * DriverProfileActivity.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.DriverAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Driver;
import com.veltarel.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

public class DriverListActivity extends BaseActivity {

    /**
     * Result of the last successful fetch. It stays null until then, which searchDriver checks
     * before touching the adapter.
     */
    Driver[] drivers;
    public DriverAdapter driverAdapter;
    ArrayList<Driver> searchList;
    public RecyclerView recyclerView;
    FloatingActionButton fab;
    /**
     * Last query typed, kept so a reload can reapply it. It starts empty so the first load shows
     * every driver.
     */
    String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
        setTitle("Drivers");
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        fab = findViewById(R.id.floating_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(DriverListActivity.this,DriverProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.configure_alerts).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(true);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();

        // Each text change filters immediately. Submit returns false, so the SearchView's default
        // handling still applies.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                searchDriver(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, including on return from DriverProfileActivity.
        driverList();
    }

    public void driverList() {
        AppService api = ServiceLoader.createService(AppService.class);
        api.getDriver("Bearer " + Util.getApiKey(getApplicationContext()))
                .enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {

                    @Override
                    protected void failure(Throwable error) {
                        error.getMessage();
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        JsonObject resp = response.body();
                    }

                    @Override
                    protected void success(Response<JsonObject> response) {
                        // The array is replaced only when the response passes the status check and
                        // has a "drivers" key; it is converted to Driver[] in one step.
                        JsonObject resp = response.body();
                        if (!Util.validateResponseStatus(resp, getApplicationContext()))
                            return;
                        if (!Util.validateResponseKey(resp, "drivers")) {
                            return;
                        } else {
                            JsonArray driversArray = resp.get("drivers").getAsJsonArray();
                            drivers = Util.convert(Util.json(driversArray), Driver[].class);
                            updateList();
                        }
                    }
                });
    }

    public void updateList() {
        // Reapplies the stored query, so fresh data is shown through the current filter.
        searchDriver(searchText);
    }

    /**
     * An empty query shows every driver. Otherwise names are matched by case-insensitive
     * substring, so "AN" matches "Dan" and "Anna". Until the drivers have loaded, the adapter is
     * left as it was.
     */
    public void searchDriver(String searchDriver) {
        searchText = searchDriver;
        searchList = new ArrayList<>();
        if (drivers != null && searchText.length() == 0) {
            driverAdapter = new DriverAdapter(this,
                    Arrays.asList(drivers));
            recyclerView.setAdapter(driverAdapter);
            driverAdapter.notifyDataSetChanged();
        } else if (drivers != null) {
            // Walks the array in order, so matches keep the server's ordering.
            searchList = new ArrayList<>();
            for (int i = 0; i < drivers.length; i++) {
                Driver driver = drivers[i];
                // search by name
                if (driver.getName().toLowerCase()
                        .contains(searchText.toLowerCase())) {
                    searchList.add(driver);
                }
            }
            driverAdapter = new DriverAdapter(this, searchList);
            recyclerView.setAdapter(driverAdapter);
            driverAdapter.notifyDataSetChanged();
        }
    }
}
