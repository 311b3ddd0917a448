/*
 * Lists a device owner's alert notifications and lets them be filtered by alert type and device,
 * searched, swiped away or cleared. A two-page ViewPager switches between the notification list
 * (page 0) and the type filter list (page 1). onResume rebuilds the type list and loads devices
 * from storage or the server, then confirmFilter turns the selected types into alertParamArray and
 * calls callApi. Device search builds a cursor of matching device names, and picking one sets
 * device_id and filters again. alertTypeList holds the types being edited, while copyAlertTypeList
 * holds the last confirmed selection that createTypeList restores.
 */
package com.veltarel.activities;

import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapter.AlertAdapter;
import com.veltarel.adapter.MessageListAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.AlertType;
import com.veltarel.model.Device;
import com.veltarel.model.Message;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MessageActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, SearchView.OnCloseListener, View.OnClickListener {

    public RecyclerView recyclerView;

    public MessageListAdapter messageListAdapter;

    SearchView searchView;
    Device device;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private SimpleCursorAdapter mAdapter;
    public ListView typeList;
    private LinearLayout linearLayout;
    private TextView txt_confirm;
    CheckBox mSelectAll;
    MatrixCursor cursor;
    AlertAdapter alertAdapter;
    /**
     * Count of selected alert types, shown in the confirm button text.
     */
    private int mSelected;
    /**
     * Selected type keys sent with the notification request, or null when none are selected.
     */
    String[] alertParamArray = null;
    /**
     * Separate AlertType objects copied from alertTypeList at each confirm. Unconfirmed checkbox
     * changes therefore never reach this list.
     */
    ArrayList<AlertType> copyAlertTypeList = new ArrayList<>();

    ArrayList<AlertType> alertTypeList = new ArrayList<>();


    /**
     * Id of the device picked from search suggestions, or null for no device filter.
     */
    String device_id = null;

    private List<Message> messages = new ArrayList<>();
    /**
     * Device list used for search suggestions, held as the raw JSON array of objects with id and
     * name.
     */
    JsonArray deviceArray;
    /**
     * Yes on the delete-all dialog asks the server to delete everything; No just closes the
     * dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteAllMessage();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            device = extras.getParcelable("device");
        }


        txt_confirm = findViewById(R.id.txt_confirm);
        mSelectAll = findViewById(R.id.fill_select_all);
        txt_confirm.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        typeList = findViewById(R.id.typeList);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                CheckBox checkBox = view.findViewById(R.id.check_alert);
                checkBox.setChecked(!checkBox.isChecked());
                // The count is read from the AlertType objects, not from the checkboxes, so it
                // depends on the adapter keeping them in step.
                executeAllSelect();

            }
        });

        viewPager = findViewById(R.id.viewPagerVertical);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        String[] from = new String[]{"name"};
        int[] to = new int[]{R.id.tv_tinted_spinner};
        mAdapter = new SimpleCursorAdapter(this, R.layout.ms__list_item, null, from, to, 0);

        linearLayout = findViewById(R.id.linearLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The swipe-to-delete and drag handler is attached once, here, to the notification list.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before confirmFilter, which reads alertAdapter created by createTypeList.
        createTypeList();

        deviceArray = Util.readObject(JsonArray.class, this, "devices", null);
        if (deviceArray == null) {
            // Only fetched when nothing is stored under "devices". The fetched array is held in
            // memory only, so search offers no suggestions until the request returns.
            getDevices();
        }
        confirmFilter();
    }

    /**
     * Sums the selected types and updates the confirm label. The select-all box is ticked only
     * when every type is selected, such as 5 of 5; 4 of 5 unticks it.
     */
    private void executeAllSelect() {
        int selected = 0;
        for (AlertType type : alertAdapter.alertTypes) {
            if (type.isSelected()) {
                selected++;
            }

        }
        mSelected = selected;
        txt_confirm.setText("Confirm (" + selected + ")");
        if (selected == alertAdapter.alertTypes.size()) {
            mSelectAll.setChecked(true);
            mSelectAll.setText("Deselect All");

        } else {
            mSelectAll.setChecked(false);
            mSelectAll.setText("Select All");
        }


    }


    /**
     * Rebuilds the filter entries from the alerts_filter_type resource array. For example,
     * "power_cut" gets the label "power cut" through capitalizeAllWords and the type key
     * "powercut". "sos" gets the label "SOS" and keeps "sos" as its key.
     */
    public void createTypeList() {


        if (alertTypeList != null && alertTypeList.size() > 0) {
            alertTypeList.clear();
        }

        for (String s : getApplicationContext().getResources().getStringArray(R.array.alerts_filter_type)) {
            AlertType alertType = null;
            String label = s.replace("_", " ");
            if (s.equals("sos")) {
                alertType = new AlertType(s, label.toUpperCase(), false);
            } else if (s.equals("power_cut")) {
                String value = s.replace("_", "");
                alertType = new AlertType(value, Util.capitalizeAllWords(label), false);
            } else {
                alertType = new AlertType(s, Util.capitalizeAllWords(label), false);
            }

            alertTypeList.add(alertType);


        }

        // When a confirmed selection exists it replaces the fresh list, so reopening the filter
        // discards unconfirmed changes. On the first run the fresh list instead becomes the saved
        // copy.
        if (copyAlertTypeList != null && copyAlertTypeList.size() > 0) {
            alertTypeList.clear();
            addAll(copyAlertTypeList, alertTypeList);
        } else {
            addAll(alertTypeList, copyAlertTypeList);

        }
        alertAdapter = new AlertAdapter(this, alertTypeList);
        typeList.setAdapter(alertAdapter);
        executeAllSelect();
    }


    /**
     * Without a connection a snackbar is shown and the current list stays unchanged.
     */
    public void callApi() {
        if (isConnectedToInternet()) {
            getMessage();
        } else {
            Snackbar.make(linearLayout, "No Internet Connection", Snackbar.LENGTH_LONG).show();
        }
    }

    public void getMessage() {
        showProgress("Please Wait..");
        AppService service = ServiceLoader.createService(AppService.class);
        // Always asks for page 0. The device and type filters are passed as they stand, including
        // null.
        service.getNotifications("Bearer " + Util.getApiKey(getApplicationContext()), 0, Util.getMobileId(this), device_id, alertParamArray)
                .enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void failure(Throwable t) {
                        dismissProgress();
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        dismissProgress();
                    }

                    @Override
                    protected void success(Response<JsonObject> response) {

                        dismissProgress();
                        JsonObject jsonResponse = response.body();

                        // The list is replaced only when the status is valid and an "alerts" key
                        // is present; failures only dismiss the progress dialog.
                        if (Util.validateResponseStatus(jsonResponse, getApplicationContext()) && Util.validateResponseKey(jsonResponse, "alerts")) {
                            updateMessage(jsonResponse);
                        }
                    }

                });
    }

    /**
     * Replaces the whole list and installs a new adapter each time. An empty or absent alerts
     * array gives an empty list and a "not found" toast.
     */
    public void updateMessage(JsonObject jsonResponse) {
        if (messages != null && messages.size() > 0) {
            messages.clear();
        }
        JsonArray alerts = jsonResponse.get("alerts").getAsJsonArray();
        if (alerts != null && !alerts.isJsonNull() && alerts.size() > 0) {
            for (JsonElement jsonElement : alerts) {
                Message message = Util.convert(Util.json(jsonElement), Message.class);
                messages.add(message);
            }
        }
        messageListAdapter = new MessageListAdapter(MessageActivity.this, messages);
        messageListAdapter.notifyDataSetChanged();
        if (messageListAdapter.getItemCount() == 0) {
            Toast.makeText(this, "Notifications not found", Toast.LENGTH_SHORT).show();
        }
        recyclerView.setAdapter(messageListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fill_select_all:
                // The box's checked state has already flipped when the click arrives, so checked
                // means the user chose select all.
                if (mSelectAll.isChecked()) {
                    mSelectAll.setText("Deselect All");
                    mSelected = alertTypeList.size();
                    txt_confirm.setText("Confirm (" + mSelected + ")");
                    selectUnselectFilter(true);
                } else {
                    mSelectAll.setText("Select All");
                    mSelected = 0;
                    txt_confirm.setText("Confirm (" + mSelected + ")");
                    selectUnselectFilter(false);
                }
                break;


            case R.id.txt_confirm:
                confirmFilter();
                break;

        }
    }


    /**
     * Reads the selected types from the adapter, saves them as the confirmed copy and returns to
     * page 0 before reloading. With nothing selected, alertParamArray becomes null rather than an
     * empty array.
     */
    public void confirmFilter() {


        List<String> list = new ArrayList<>();
        for (AlertType type : alertAdapter.alertTypes) {
            if (type.isSelected()) {
                list.add(type.getType());
            }
        }
        copyAlertTypeList.clear();
        addAll(alertTypeList, copyAlertTypeList);
        viewPager.setCurrentItem(0);
        if (list.size() > 0) {
            alertParamArray = list.toArray(new String[list.size()]);
        } else {
            alertParamArray = null;
        }
        callApi();
    }

    /**
     * Marks every type and installs a new adapter so all rows show the new state.
     */
    public void selectUnselectFilter(boolean isSelected) {
        for (AlertType type : alertTypeList) {
            type.setSelected(isSelected);
        }
        alertAdapter = new AlertAdapter(this, alertTypeList);
        typeList.setAdapter(alertAdapter);
        alertAdapter.notifyDataSetChanged();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_delete).setVisible(true);
        menu.findItem(R.id.action_filter).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.configure_alerts).setVisible(false);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Search for devices…");
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setSuggestionsAdapter(mAdapter);
        searchView.setOnCloseListener(this);

        // Width in pixels, keeping the search field from filling the action bar.
        searchView.setMaxWidth(400);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                // The delete dialog is shown only when notifications are listed, and the item is
                // consumed here without reaching the superclass.
                if (messages != null && messages.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure to delete all notifications?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                } else {
                    Toast.makeText(this, "Notifications not found", Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.action_filter:
                // Rebuilding first restores the last confirmed selection before the filter page is
                // shown.
                createTypeList();
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke rebuilds the suggestion cursor, so suggestions follow the current
        // prefix.
        populateAdapter(s);
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int i) {
        // The position matches the row of the cursor most recently built by populateAdapter.
        cursor.moveToPosition(i);
        device_id = cursor.getString(cursor.getColumnIndex("_id"));
        String txt = cursor.getString(cursor.getColumnIndex("name"));
        searchView.setQuery(txt, false);
        confirmFilter();
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onClose() {
        // Closing search drops the device filter and reloads with the type filter alone.
        device_id = null;
        confirmFilter();
        return false;
    }

    /**
     * The two pages are views already in the activity layout, looked up by id rather than
     * inflated. Position 0 is the notification layout and position 1 is the alert type layout.
     */
    class ViewPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.notification_layout;
                    break;
                case 1:
                    resId = R.id.alert_type_layout;
                    break;
            }
            return findViewById(resId);
        }
    }


    /**
     * Case-insensitive prefix match on device names: the query "tr" matches "Truck 1" but not "Big
     * Truck". The _id column holds the device id that a suggestion click reads back.
     */
    private void populateAdapter(String query) {
        cursor = new MatrixCursor(new String[]{"_id", "name"});


        if (deviceArray != null && !deviceArray.isJsonNull() && deviceArray.size() > 0) {
            for (int i = 0; i < deviceArray.size(); i++) {
                JsonObject childObject = deviceArray.get(i).getAsJsonObject();
                if (childObject.get("name").getAsString().toLowerCase().startsWith(query.toLowerCase())) {
                    cursor.addRow(new Object[]{childObject.get("id").getAsString(), childObject.get("name").getAsString()});
                }

            }
        }
        mAdapter.changeCursor(cursor);
    }


    /**
     * The constructor's left-only swipe is overridden by getMovementFlags, which allows swipes
     * both ways and drags up and down.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            messageListAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Deletion is sent to the server and the row is removed locally without waiting for
            // the reply.
            int position = viewHolder.getAdapterPosition();
            Message message = messages.get(position);

            deleteMessage(message.getId());
            messageListAdapter.notifyItemRemoved(position);
            messages.remove(position);

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            final int swipeflags = ItemTouchHelper.START | ItemTouchHelper.END;
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, swipeflags);
        }
    });

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both failure paths are silent. On success the local list is cleared only when it holds
     * items, with its size taken before clearing so the range removal covers every row.
     */
    public void deleteAllMessage() {
        AppService service = ServiceLoader.createService(AppService.class);
        service.deleteAllNotification("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(this)).
                enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void failure(Throwable t) {

                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {

                    }

                    @Override
                    protected void success(Response<JsonObject> response) {
                        JsonObject jsonResponse = response.body();
                        if (Util.validateResponseStatus(jsonResponse, getApplicationContext()) && Util.validateResponseKey(jsonResponse, "message")) {
                            if (messages != null && messages.size() > 0) {
                                // Captured before clear, because the removal range needs the old
                                // count.
                                int size = messages.size();
                                messages.clear();
                                messageListAdapter.notifyItemRangeRemoved(0, size);
                                Toast.makeText(MessageActivity.this, jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    public void getDevices() {
        showProgress("Please Wait..");

        AppService service = ServiceLoader.createService(AppService.class);

        service.getDevices("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(this), 0)
                .enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void failure(Throwable t) {
                        dismissProgress();
                        t.getMessage();
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        dismissProgress();
                        JsonObject jsonResponse = response.body();
                    }

                    @Override
                    protected void success(Response<JsonObject> response) {
                        dismissProgress();
                        JsonObject jsonResponse = response.body();

                        if (Util.validateResponseStatus(jsonResponse, getApplicationContext()) && Util.validateResponseKey(jsonResponse, "devices")) {
                            // Replaces the in-memory device list used by populateAdapter.
                            deviceArray = jsonResponse.get("devices").getAsJsonArray();
                        }
                    }

                });
    }

    /**
     * Deletes one notification by id. Only a successful response gives feedback, a toast with the
     * server's message.
     */
    public void deleteMessage(String id) {


        AppService service = ServiceLoader.createService(AppService.class);
        service.deleteNotification("Bearer " + Util.getApiKey(getApplicationContext()), id).
                enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void failure(Throwable t) {

                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {

                    }

                    @Override
                    protected void success(Response<JsonObject> response) {
                        JsonObject jsonResponse = response.body();
                        if (Util.validateResponseStatus(jsonResponse, getApplicationContext()) && Util.validateResponseKey(jsonResponse, "message")) {
                            Toast.makeText(MessageActivity.this, jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Appends fresh AlertType objects built from each entry of list to copyList without clearing
     * it, so callers clear the target first when replacing. A null or empty source adds nothing.
     */
    public void addAll(ArrayList<AlertType> list, ArrayList<AlertType> copyList) {

        AlertType alertType = null;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                alertType = new AlertType(list.get(i).getName(), list.get(i).getType(), list.get(i).isSelected());
                copyList.add(alertType);
            }
        }


    }


}
