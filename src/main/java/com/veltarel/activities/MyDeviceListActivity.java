/*
 * Shows the user's devices in a RecyclerView, refreshed by a Timer while the activity is in the
 * foreground, and lets the user narrow the list by name text and by device state. onResume starts
 * the timer, and onPause and onDestroy cancel it. Each tick posts to the main thread, checks the
 * connection, fetches the devices from the API, caches them and passes them to updateList.
 * updateList refills deviceList and reapplies the current search through searchVehicle.
 * searchVehicle is the one place that rebuilds the adapter, and the search box and the filter
 * buttons call it too. searchText and filterStatus keep the last query so each refresh shows the
 * same filtered view.
 */
package com.veltarel.activities;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.DeviceListAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class MyDeviceListActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public DeviceListAdapter deviceListAdapter;
    /**
     * True while the three filter buttons are shown. onClick reads it to decide whether a tap on
     * the main button opens or closes the menu.
     */
    boolean isFABOpen = false;
    LinearLayout fabLayout1, fabLayout2, fabLayout3;
    FloatingActionButton filterButton, filter_button_green, filter_button_red, filter_button_yellow;
    /**
     * Full list from the last successful fetch. The adapter built in onCreate wraps this same
     * list, and updateList clears and refills it in place rather than replacing it.
     */
    ArrayList<Device> deviceList = new ArrayList<>();
    /**
     * Filtered subset, built fresh on every searchVehicle call that has a non-empty query or
     * filter.
     */
    ArrayList<Device> searchList;
    /**
     * Both strings are empty when no constraint applies. searchVehicle stores them so that
     * updateList can reapply the same query after each refresh.
     */
    String searchText = "";
    String filterStatus = "";
    Timer timer;
    TimerTask timerTask;
    /**
     * Created during construction on the main thread, so posted runnables run there. Timer tasks
     * run on the Timer's own background thread and must not touch views directly.
     */
    final Handler handler = new Handler();
    private Parcelable recyclerViewState;
    private Paint p = new Paint();
    CoordinatorLayout coordinatorLayout;
    LinearLayout noLinearConnection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device_list);
        filterButton = findViewById(R.id.filter_floating_button);
        filterButton.setOnClickListener(this);
        filter_button_green = findViewById(R.id.filter_btn_green);
        filter_button_green.setOnClickListener(this);
        filter_button_red = findViewById(R.id.filter_btn_red);
        filter_button_red.setOnClickListener(this);
        filter_button_yellow = findViewById(R.id.filter_btn_yellow);
        filter_button_yellow.setOnClickListener(this);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts out wrapping the empty deviceList. Items appear only after the first timer tick
        // fetches data.
        deviceListAdapter = new DeviceListAdapter(this, MyDeviceListActivity.this, deviceList);
        recyclerView.setAdapter(deviceListAdapter);
        fabLayout1 = findViewById(R.id.fabLayout1);
        fabLayout2 = findViewById(R.id.fabLayout2);
        fabLayout3 = findViewById(R.id.fabLayout3);
        coordinatorLayout = findViewById(R.id.coordinateLayout);
        noLinearConnection = findViewById(R.id.noLinearConnection);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.detail_view).setVisible(true);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Reruns the search on every keystroke and keeps the active state filter.
                searchVehicle(newText, filterStatus);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView. Filtering already
                // happened while typing.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    public void startTimer() {
        // stoptimertask nulls the field after cancel(), and a cancelled Timer cannot schedule new
        // tasks, so a new Timer is created on the next resume.
        if (timer == null) {
            //set a new Timer
            timer = new Timer();
        }

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 1000ms the TimerTask will run every 10000ms
        timer.schedule(timerTask, 1000, 10000);
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // cancel() drops any pending run. Nulling the field forces startTimer to make a new
            // Timer.
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to refresh the device list on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        // With a connection the list is shown and the offline layout hidden.
                        // Without one the layouts swap and a snackbar is shown, and no request is
                        // sent on that tick.
                        if (isConnectedToInternet()) {
                            noLinearConnection.setVisibility(View.GONE);
                            coordinatorLayout.setVisibility(View.VISIBLE);
                            AppService service = ServiceLoader.createService(AppService.class);
                            // Sends the stored API key as a bearer token together with the mobile
                            // id.
                            Call<JsonObject> call = service.getDevices("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(MyDeviceListActivity.this), 0);

                            call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                                @Override
                                protected void success(Response<JsonObject> response) {
                                    JsonObject result = response.body();
                                    // The list is replaced only when the status check passes and
                                    // the body has a "devices" key. Otherwise the list already on
                                    // screen stays.
                                    if (Util.validateResponseStatus(result, getApplicationContext())
                                            && Util.validateResponseKey(result, "devices")) {
                                        JsonArray devices = result.get("devices").getAsJsonArray();
                                        // The array is cached under "devices" before the list is
                                        // refreshed.
                                        Util.writeObject(MyDeviceListActivity.this, "devices", devices);
                                        updateList(devices);
                                    }
                                }

                                @Override
                                protected void failure(Throwable t) {
                                    t.getMessage();
                                }

                                @Override
                                protected void failure(Response<JsonObject> response) {
                                    JsonObject errorResponse = response.body();
                                }
                            });
                        } else {
                            coordinatorLayout.setVisibility(View.GONE);
                            noLinearConnection.setVisibility(View.VISIBLE);
                            showNICSnackbar(noLinearConnection);
                        }
                    }
                });
            }
        };
    }

    public void updateList(JsonArray devices) {
        // While the adapter's getSwipe() returns true, the fetched array is dropped and the list
        // is left alone. The next tick, ten seconds later, brings fresh data.
        if (deviceListAdapter != null && !deviceListAdapter.getSwipe()) {
            Log.e("swiping>>>>>>>", String.valueOf(deviceListAdapter.getSwipe()));
            deviceListAdapter.getSwipe();
            // Converts the JSON array to Device objects through Util.
            Device[] fetchedDevices = Util.convert(Util.json(devices), Device[].class);
            deviceList.clear();
            deviceList.addAll(Arrays.asList(fetchedDevices)); // deviceList.addAll takes the elements and adds the elements to the empty list.
            // Reapplies the stored query and filter so the refresh does not reset what the user
            // sees.
            searchVehicle(searchText, filterStatus);
        }

    }


    public void searchVehicle(String query, String filter) {
        // Every call replaces the adapter. The layout manager state is saved first and restored
        // after the swap, so the scroll position survives each refresh. An emptied deviceList
        // shows an empty list.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        searchText = query;
        filterStatus = filter;

        // With no text and no filter, the full deviceList is shown unchanged.
        if (deviceList != null && searchText.length() == 0 && filterStatus.length() == 0) {
            deviceListAdapter = new DeviceListAdapter(this, MyDeviceListActivity.this, deviceList);
            recyclerView.setAdapter(deviceListAdapter);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            deviceListAdapter.notifyDataSetChanged();
        } else if (deviceList != null) {
            searchList = new ArrayList<>();
            for (int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                // Matching is a case-insensitive substring test. With text "ab" and filter
                // "moving", a device named "Truck AB" in state "Moving" is kept, because "truck
                // ab" contains "ab" and "moving" contains "moving".
                if (searchText.length() > 0 && filterStatus.length() > 0) {
                    if (device.getName().toLowerCase().contains(searchText.toLowerCase())
                            && device.getState().toLowerCase().contains(filterStatus.toLowerCase())) {
                        searchList.add(device);
                    }
                } else if (filterStatus.length() == 0 && device.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    searchList.add(device);
                } else if (searchText.length() == 0 && device.getState().toLowerCase().contains(filterStatus.toLowerCase())) {
                    searchList.add(device);
                }
            }
            deviceListAdapter = new DeviceListAdapter(this, MyDeviceListActivity.this, searchList);
            recyclerView.setAdapter(deviceListAdapter);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stoptimertask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stoptimertask();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu opens only when the current adapter shows at least one item. Closing the
            // menu clears the state filter but keeps the search text.
            case R.id.filter_floating_button:
                if (!isFABOpen) {
                    if (recyclerView.getAdapter().getItemCount() > 0) {
                        showFABMenu();
                    }
                } else {
                    closeFABMenu();
                    searchVehicle(searchText, "");
                }
                break;
            // Each colored button applies its state string as the filter. It then copies its own
            // tint onto the main button to mark the active filter. isFABOpen stays true, so the
            // next tap on the main button takes the close branch and clears the filter.
            case R.id.filter_btn_green:
                searchVehicle(searchText, "moving");
                fadeOutFilterFabButton(((FloatingActionButton) v).getBackgroundTintList());
                break;
            case R.id.filter_btn_red:
                searchVehicle(searchText, "offline");
                fadeOutFilterFabButton(((FloatingActionButton) v).getBackgroundTintList());
                break;
            case R.id.filter_btn_yellow:
                searchVehicle(searchText, "stopped");
                fadeOutFilterFabButton(((FloatingActionButton) v).getBackgroundTintList());
                break;
        }

    }

    private void showFABMenu() {
        isFABOpen = true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        // The two-argument getDrawable with a theme is used from API 21 onward. Older versions use
        // the themeless overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close, getApplicationContext().getTheme()));
        } else {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
        }
        // Each layout slides up by a larger dimension, so the three buttons stack above the main
        // button without overlapping.
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_110));
        fabLayout3.animate().translationY(-getResources().getDimension(R.dimen.standard_165));
    }

    private void closeFABMenu() {
        isFABOpen = false;
        // Restores the default primary_dark tint, undoing the filter colour set by
        // fadeOutFilterFabButton.
        filterButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_dark)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter, getApplicationContext().getTheme()));
        } else {
            filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
        }
        // Moves the layouts back to their resting position, so the next showFABMenu animates them
        // up again from zero.
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        fabLayout3.animate().translationY(0);
        if (!isFABOpen) {
            fabLayout1.setVisibility(View.GONE);
            fabLayout2.setVisibility(View.GONE);
            fabLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the main button with the chosen filter's colour, then collapses and hides the three
     * layouts. isFABOpen is left unchanged.
     */
    private void fadeOutFilterFabButton(ColorStateList color) {
        filterButton.setBackgroundTintList(color);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        fabLayout3.animate().translationY(0);
        fabLayout1.setVisibility(View.GONE);
        fabLayout2.setVisibility(View.GONE);
        fabLayout3.setVisibility(View.GONE);
    }

}
