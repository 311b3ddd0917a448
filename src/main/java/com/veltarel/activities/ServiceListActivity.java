/*
 * Shows one device's maintenance services with due ones first, and lets the user edit a service,
 * add one, or run a swipe action on one. On each resume getServices requests the device's services
 * using the API token and mobile id. A non-empty reply goes to updateServicesList, which reorders
 * the items, attaches a new adapter, restores the saved list state and installs the swipe menu.
 * The array given to the adapter and the serviceList field are kept in the same order, because the
 * swipe handler looks up serviceList by row position. onPause saves the list's state so the next
 * reload can return to the same place.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.ServiceListAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.common.Utility.Utility;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Device;
import com.veltarel.model.Service;
import com.veltarel.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ServiceListActivity extends BaseActivity {
    public ServiceListAdapter serviceListAdapter;
    public SwipeMenuListView listView;
    FloatingActionButton fab;
    Device device;
    /**
     * Holds the list view state captured in onPause and reapplied after each reload; it is null
     * until the first pause.
     */
    Parcelable state;
    /**
     * Mirrors the adapter's rows in display order so that a swipe position maps to the same
     * Service the user sees.
     */
    ArrayList<Service> serviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        // The activity needs a Parcelable "device" extra, whose id is used in every service
        // request.
        device = getIntent().getExtras().getParcelable("device");
        listView = findViewById(R.id.list);
        // Swipe menus open on a rightward swipe.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Service serviceObjSelected = (Service) listView.getItemAtPosition(position);
                Intent intent = new Intent(ServiceListActivity.this, ServiceSaveAndUpdateActivity.class);
                intent.putExtra("service", serviceObjSelected);
                intent.putExtra("device", device);
                // Marks this launch as an update of the chosen service, whereas the floating
                // button below sends only the device.
                intent.putExtra("update", true);
                startActivity(intent);
            }
        });

        fab = findViewById(R.id.floating_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ServiceSaveAndUpdateActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        menu.findItem(R.id.configure_alerts).setVisible(false);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume picks up changes saved in ServiceSaveAndUpdateActivity.
        getServices();
    }

    public void getServices() {
        AppService appService = ServiceLoader.createService(AppService.class);
        String apiToken = "Bearer " + Util.getApiKey(this);
        String mobileId = Util.getMobileId(this);
        // The request carries the token, the id of the device from the launching intent, and the
        // mobile id.
        Call<JsonObject> call = appService.getServices(apiToken, device.getId(), mobileId);

        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject errorResponse = response.body();
            }

            @Override
            protected void failure(Throwable t) {
                String message = t.getMessage();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseServices = response.body();
                if (Util.validateResponseStatus(responseServices, ServiceListActivity.this)) {
                    if (Util.validateResponseKey(responseServices, "device_services")) {
                        JsonArray serviceArray = responseServices.get("device_services").getAsJsonArray();
                        Service[] servicesList = Util.convert(Util.json(serviceArray), Service[].class);
                        // A null or empty result skips the update, so the rows from the previous
                        // load stay on screen.
                        if (servicesList != null && servicesList.length > 0) {
                            updateServicesList(servicesList);
                        }
                    }
                }
            }
        });

    }

    /**
     * Stable two-pass partition: the first pass takes services whose due flag equals 1 and the
     * second takes the rest, each pass keeping input order. For example, due flags 0, 1, 0, 1 on
     * services a, b, c, d give the order b, d, a, c. j counts the filled slots and ends equal to
     * the input length, so the temporary array has no gaps. serviceList is cleared first and
     * refilled in exactly the same order, which keeps swipe positions aligned with the rows.
     */
    public void updateServicesList(Service[] servicesList) {
        serviceList.clear();
        Service[] tempServicesList = new Service[servicesList.length];
        int j = 0;
        for (int i = 0; i < servicesList.length; i++) {
            Service service = servicesList[i];
            if (service.getIs_due() == 1) {
                tempServicesList[j] = service;
                serviceList.add(service);
                j++;
            }
        }
        for (int i = 0; i < servicesList.length; i++) {
            Service service = servicesList[i];
            if (service.getIs_due() != 1) {
                tempServicesList[j] = service;
                serviceList.add(service);
                j++;
            }
        }
        // Attaching a new adapter each time resets the scroll position, which is why the saved
        // state is restored right after.
        serviceListAdapter = new ServiceListAdapter(this, R.layout.service_list_view, tempServicesList);
        listView.setAdapter(serviceListAdapter);
        serviceListAdapter.notifyDataSetChanged();
        if (state != null) {
            listView.onRestoreInstanceState(state);
        }

        // The swipe menu creator and its click listener are installed again after every successful
        // load.
        setMenu();
    }

    public void setMenu() {
        // Builds a one-item swipe menu, so index 0 is the only menu index the click handler below
        // can receive.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "complete" item
                SwipeMenuItem completeItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                completeItem.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));
                // set item width
                completeItem.setWidth(dp2px(90));
                // set a icon
                completeItem.setIcon(R.drawable.ic_check_icon);
                // add to menu
                menu.addMenuItem(completeItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is a row index in display order, and it matches serviceList because
                // updateServicesList fills that list in the same order as the adapter array.
                Service serviceObjSelected = serviceList.get(position);
                // Only index 0 exists in the menu built above, so any other index does nothing and
                // still returns true.
                switch (index) {

                    case 0:
                        // Saves the service back with its current fields and a final argument of
                        // 0; the list is refetched when the update answers (Utility).
                        Utility.saveAndUpdateService(ServiceListActivity.this,
                                serviceObjSelected.getId(),
                                serviceObjSelected.getName(),
                                serviceObjSelected.getDevice_id(),
                                Integer.toString(serviceObjSelected.getInterval()),
                                serviceObjSelected.getInterval_type(),
                                serviceObjSelected.getInterval_unit(),
                                serviceObjSelected.getLast_service_at(),
                                Integer.toString(serviceObjSelected.getTrigger_margin()),
                                serviceObjSelected.getIs_active(), 0);
                }
                return true;
            }
        });
    }

    /**
     * Converts density-independent pixels to device pixels using the screen density, truncating
     * toward zero; for example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    public void onPause() {
        // Captured on every pause so that updateServicesList can reapply it after the next load
        // replaces the adapter.
        state = listView.onSaveInstanceState();
        super.onPause();
    }



}
