/*
 * Shows the device list from the cached array on each resume, then asks the server for a fresh one
 * and writes it back to the cache under the key "devices". Every redraw goes through
 * searchVehicle, which builds a new adapter from vehicles using the current searchText and
 * filterStatus, so the search box and the colored filter buttons each keep the other's criterion.
 * isRefreshing is set by getList and cleared by its callbacks when they stop the spinner, so a
 * refresh cannot start while one is running. While offline, fetchVehicleData posts retries on
 * retryHandler, and onPause drops them.
 */
package com.veltarel.activities;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.VehicleListDetailAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.common.Utility.VehicleCardInterface;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class MyDeviceListDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Full device array from the cache or the last good response; searchVehicle filters from it
     * but never changes it.
     */
    Device[] vehicles;
    public VehicleListDetailAdapter vehicleListAdapter;
    ArrayList<Device> searchList;
    FloatingActionButton filterButton;
    FloatingActionButton filter_button_green;
    FloatingActionButton filter_button_red;
    FloatingActionButton filter_button_yellow;
    LinearLayout fabLayout1;
    LinearLayout fabLayout2;
    LinearLayout fabLayout3;
    /**
     * True while the filter menu counts as open; it decides whether a tap on the main filter
     * button opens the menu or closes it.
     */
    boolean isFABOpen = false;
    private VehicleCardInterface mVehicleCardInterface;
    private int height;
    /**
     * Scroll state saved just before searchVehicle swaps the adapter and restored right after, so
     * redrawing keeps the list's position.
     */
    private Parcelable recyclerViewState;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    LinearLayout linearLayout;
    private DialogPlus dialog;

    CoordinatorLayout coordinateLayout;

    int scrollPosition = 0;
    /**
     * Set by getList before the request goes out; while it is true, fetchVehicleData shows a toast
     * instead of sending a second request.
     */
    boolean isRefreshing = false;
    /**
     * Runs the offline retries, so onPause can drop a pending one.
     */
    Handler retryHandler = new Handler();
    /**
     * Empty means no text criterion; it is kept between calls so a new filter still applies the
     * last query.
     */
    String searchText = "";
    /**
     * One of "moving", "offline" or "stopped" from the filter buttons, or empty for no state
     * criterion.
     */
    String filterStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device_list_detail);


        filterButton = findViewById(R.id.filter_floating_button);
        filterButton.setOnClickListener(this);

        filter_button_green = findViewById(R.id.filter_btn_green);
        filter_button_green.setOnClickListener(this);

        filter_button_red = findViewById(R.id.filter_btn_red);
        filter_button_red.setOnClickListener(this);

        filter_button_yellow = findViewById(R.id.filter_btn_yellow);
        filter_button_yellow.setOnClickListener(this);

        fabLayout1 = findViewById(R.id.fabLayout1);
        fabLayout2 = findViewById(R.id.fabLayout2);
        fabLayout3 = findViewById(R.id.fabLayout3);

        recyclerView = findViewById(R.id.recyclerView);
        swipeContainer = findViewById(R.id.SwipeContainer);
        // A swipe goes through the same isRefreshing guard as the menu's refresh item.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVehicleData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        coordinateLayout = findViewById(R.id.coordinateLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the array that getList's success path wrote; null when nothing has been cached
        // yet.
        vehicles = Util.readObject(Device[].class, getApplicationContext(), "devices", null);
        // The cached list is drawn before the network answers, with the search and filter left
        // from before the pause.
        if (vehicles != null && vehicles.length > 0) {
            searchVehicle(searchText, filterStatus);
        }
        // Fetches on every resume, which also restarts the offline retry loop that onPause
        // stopped.
        fetchVehicleData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume fetches again, and retries from there while still offline.
        retryHandler.removeCallbacksAndMessages(null);
    }

    public void fetchVehicleData() {
        // While offline, getList is never called, so isRefreshing stays false and each retry
        // reaches the connection check again.
        if (!isRefreshing) {
            if (isConnectedToInternet()) {
                Log.e("DetailActivity", "Connection");
                getList();
            } else {
                showNICSnackbar(coordinateLayout);
                // While offline, this retries every 5000 ms and shows the snackbar on each
                // attempt, until a connection is found or the screen pauses.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("DetailActivity", "No Connection");
                        fetchVehicleData();
                    }
                }, 5000L);
            }
        } else {
            Toast.makeText(MyDeviceListDetailActivity.this, "Please wait while retrieving data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the spinner and sets isRefreshing before enqueueing, so taps and swipes during the
     * request are refused; the request sends the stored API key as a bearer token together with
     * the mobile id.
     */
    public void getList() {
        swipeContainer.setRefreshing(true);
        isRefreshing = true;
        AppService apiService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = apiService.getDevices("Bearer "+Util.getApiKey(getApplicationContext()), Util.getMobileId(MyDeviceListDetailActivity.this), 1);
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void failure(Throwable t) {
                t.getMessage();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                    isRefreshing = false;
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                    isRefreshing = false;
                }
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (Util.validateResponseStatus(jsonObject, MyDeviceListDetailActivity.this.getApplicationContext())&& Util.validateResponseKey(jsonObject, "devices")) {
                        JsonArray devicesJsonArray = jsonObject.get("devices").getAsJsonArray();
                        vehicles = Util.convert(Util.json(devicesJsonArray), Device[].class);
                        // A null conversion leaves both the shown list and the cache unchanged;
                        // otherwise the list is redrawn with the current criteria first and then
                        // cached for the next onResume.
                        if (vehicles != null ) {
                            searchVehicle(searchText, filterStatus);
                            Util.writeObject(getApplicationContext(), "devices", vehicles);
                        }
                    }
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                    isRefreshing = false;
                }
            }
        });
    }

    /**
     * Stores both criteria in the fields and shows the vehicles that match them,
     * case-insensitively. Example: text "ab" with filter "moving" keeps a device named "Cab 7"
     * whose state is "Moving", and drops the same device when its state is "stopped".
     */
    public void searchVehicle(String newText, String filterStatus) {
        // Must run before setAdapter, because a new adapter resets the scroll position.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        searchText = newText;
        this.filterStatus = filterStatus;
        // With no text and no filter, the whole array is shown through Arrays.asList instead of
        // being copied into searchList.
        if (vehicles != null && searchText.length() == 0 && this.filterStatus.trim().length() == 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call rather than the old one being given new data.
            vehicleListAdapter = new VehicleListDetailAdapter(this,this, Arrays.asList(vehicles));
            recyclerView.setAdapter(vehicleListAdapter);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            vehicleListAdapter.notifyDataSetChanged();
            return;
        }
        // If vehicles is null, the criteria are still stored but the list on screen does not
        // change.
        if (vehicles != null) {
            searchList = new ArrayList<>();
            for (int i = 0; i < vehicles.length; i++) {
                Device vehicle = vehicles[i];
                // Text and filter both set: the name, or the address when it is not null, must
                // contain the text, and the state must contain the filter.
                if (searchText.length() > 0 && this.filterStatus.length() > 0 && (vehicle.getName().toLowerCase().contains(searchText.toLowerCase())|| vehicle.getAddress() != null && vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase())) && vehicle.getState().toLowerCase().contains(this.filterStatus.toLowerCase())) {
                    searchList.add(vehicle);
                } else if (this.filterStatus.length() == 0 && searchText.length() > 0 && (vehicle.getName().toLowerCase().contains(searchText.toLowerCase()) || vehicle.getAddress() != null && vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase()))) {
                    searchList.add(vehicle);
                } else if (searchText.length() == 0 && this.filterStatus.length() > 0 && vehicle.getState().toLowerCase().contains(this.filterStatus.toLowerCase())) {
                    searchList.add(vehicle);
                }
            }
            vehicleListAdapter = new VehicleListDetailAdapter(this,this, searchList);
            recyclerView.setAdapter(vehicleListAdapter);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.list_view).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);

        // Each keystroke re-filters at once; onQueryTextSubmit returns false, so the SearchView
        // keeps its default submit handling.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchVehicle(newText, filterStatus);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                fetchVehicleData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filter_floating_button:
                if (!isFABOpen) {
                    // The menu opens only when the list now shown has at least one row; before the
                    // first list arrives there is no adapter.
                    if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0)
                        showFABMenu();
                } else {
                    closeFABMenu();
                    // Closing the menu clears only the state filter; the search text stays in
                    // force.
                    searchVehicle(searchText, "");
                }
                break;
            case R.id.filter_btn_green:
                // Each color button applies its state filter and passes its own tint on to the
                // main button so the active filter stays visible; isFABOpen stays true, so the
                // next tap on the main button takes the close path and clears the filter.
                searchVehicle(searchText, "moving");
                fadeOutFilterFabButton(((FloatingActionButton) view).getBackgroundTintList());
                break;
            case R.id.filter_btn_red:
                searchVehicle(searchText, "offline");
                fadeOutFilterFabButton(((FloatingActionButton) view).getBackgroundTintList());
                break;
            case R.id.filter_btn_yellow:
                searchVehicle(searchText, "stopped");
                fadeOutFilterFabButton(((FloatingActionButton) view).getBackgroundTintList());
                break;
        }
    }

    private void showFABMenu() {
        isFABOpen = true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        // The overload that takes a theme is used from Lollipop on; older versions use the one
        // without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close, getApplicationContext().getTheme()));
        }else{
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
        }
        // The three rows are stacked above the main button at the 55, 110 and 165 dimension
        // offsets, so they do not overlap.
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_110));
        fabLayout3.animate().translationY(-getResources().getDimension(R.dimen.standard_165));
    }

    private void closeFABMenu() {
        isFABOpen = false;
        // Resets the main button's tint to primary_dark, undoing the color set by
        // fadeOutFilterFabButton, and brings back the filter icon.
        filterButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_dark)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter, getApplicationContext().getTheme()));
        } else {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
        }
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        fabLayout3.animate().translationY(0);
        if(!isFABOpen){
            fabLayout1.setVisibility(View.GONE);
            fabLayout2.setVisibility(View.GONE);
            fabLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the three rows like closeFABMenu but keeps the close icon and the chosen tint on the
     * main button, and leaves isFABOpen unchanged.
     */
    private void fadeOutFilterFabButton(ColorStateList colorStateList) {
        filterButton.setBackgroundTintList(colorStateList);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        fabLayout3.animate().translationY(0);
        fabLayout1.setVisibility(View.GONE);
        fabLayout2.setVisibility(View.GONE);
        fabLayout3.setVisibility(View.GONE);
    }
}
