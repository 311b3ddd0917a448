/*
 * Shows a device's notifications on a two-page ViewPager. Page 0 is the message list and page 1 is
 * a checkbox list of alert types used as a filter. The type list is built from a string-array
 * resource. copyAlertTypeList keeps the last confirmed selection, so reopening the filter restores
 * it. Confirming turns the checked types into alertParamArray and fetches the device's
 * notifications, whose "alerts" array becomes Message rows in the RecyclerView. Swiping a row
 * deletes that message on the server and removes it from the local list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

public class DeviceMessageActivity extends BaseActivity implements View.OnClickListener {
    Device device;

    public MessageListAdapter messageListAdapter;
    public RecyclerView recyclerView;
    /**
     * Set by confirmFilter from the checked types and sent as the filter on every notification
     * fetch.
     */
    String[] alertParamArray = null;
    /**
     * Snapshot of the last confirmed selection. createTypeList rebuilds alertTypeList from it, so
     * checkbox changes that were never confirmed are dropped when the filter page is rebuilt.
     */
    ArrayList<AlertType> copyAlertTypeList = new ArrayList<>();
    private TextView txt_confirm;
    private LinearLayout linearLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    public ListView typeList;
    private SimpleCursorAdapter mAdapter;
    MatrixCursor cursor;
    private int mSelected;
    CheckBox mSelectAll;
    ArrayList<AlertType> alertTypeList = new ArrayList<>();
    /**
     * Shared by the message adapter and the swipe handler. It is cleared and refilled in place on
     * each fetch, so a row's adapter position is its index here.
     */
    private List<Message> messages = new ArrayList<>();
    AlertAdapter alertAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // The launching intent must carry a Parcelable Device under "device"; with no extras,
        // getExtras() returns null and this line throws.
        device = getIntent().getExtras().getParcelable("device");

        txt_confirm = findViewById(R.id.txt_confirm);
        mSelectAll = findViewById(R.id.fill_select_all);
        txt_confirm.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        typeList = findViewById(R.id.typeList);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = view.findViewById(R.id.check_alert);
                // The row's checkbox is toggled directly, then executeAllSelect recounts. The
                // recount reads the AlertType flags in alertAdapter, not the checkbox views.
                checkBox.setChecked(!checkBox.isChecked());
                executeAllSelect();
            }
        });
        viewPager = findViewById(R.id.viewPagerVertical);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        String[] from = new String[]{"name"};
        int[] to = new int[]{R.id.tv_tinted_spinner};
        // Built with no cursor; it maps a "name" column onto the row text view.
        mAdapter = new SimpleCursorAdapter(this, R.layout.ms__list_item, null, from, to, 0);
        linearLayout = findViewById(R.id.linearLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The swipe-to-delete helper is a field declared further down, already built before
        // onCreate runs.
        itemTouchHelper.attachToRecyclerView(recyclerView);
       setTitle(device.getName()+" Notifications");
    }

    @Override
    public void onResume() {
        super.onResume();
        // createTypeList must run before confirmFilter, which iterates alertAdapter. Resource
        // types start selected, so the first confirm sends all of them.
        createTypeList();
        confirmFilter();
    }

    /**
     * Counts selected types and syncs the Confirm label and the Select All box. With 2 of 3
     * selected, the label reads "Confirm (2)" and the box is unchecked. With 3 of 3, the box is
     * checked and reads "Deselect All". An empty list counts as all selected, since 0 equals 0.
     */
    private void executeAllSelect() {
        int count = 0;
        for (AlertType data : alertAdapter.alertTypes) {
            if (data.isSelected()) {
                count++;
            }
        }
        mSelected = count;
        txt_confirm.setText("Confirm (" + count + ")");
        if (count == alertAdapter.alertTypes.size()) {
            mSelectAll.setChecked(true);
            mSelectAll.setText("Deselect All");
        } else {
            mSelectAll.setChecked(false);
            mSelectAll.setText("Select All");
        }
    }

    /**
     * Rebuilds alertTypeList from the resource with every type selected. If a confirmed snapshot
     * exists, the list is replaced by copies of it. On the first call, the fresh list seeds the
     * snapshot instead.
     */
    public void createTypeList() {
        if (alertTypeList != null && alertTypeList.size() > 0) {
            alertTypeList.clear();
        }
        for (String filter : getApplicationContext().getResources().getStringArray(R.array.alerts_filter_type)) {
            // Underscores become spaces before Util.capitalizeAllWords is applied; the raw
            // resource entry is passed alongside.
            String name = filter.replace("_", " ");
            AlertType data = new AlertType(filter, Util.capitalizeAllWords(name), true);
            alertTypeList.add(data);
        }
        if (copyAlertTypeList != null && copyAlertTypeList.size() > 0) {
            alertTypeList.clear();
            addAll(copyAlertTypeList,alertTypeList);
        } else {
            addAll(alertTypeList,copyAlertTypeList);
        }
        // A new adapter each time keeps alertAdapter pointing at the list on screen, and the count
        // is refreshed to match.
        alertAdapter = new AlertAdapter(this, alertTypeList);
        typeList.setAdapter(alertAdapter);
        executeAllSelect();
    }

    /**
     * Fetches only when BaseActivity reports a connection. Otherwise a Snackbar on linearLayout
     * says so and the current list stays as it was.
     */
    public void callApi() {
        boolean isNetwork = isConnectedToInternet();
        if (isNetwork) {
            getMessage();
        } else {
            Snackbar.make(linearLayout, "No Internet Connection", Snackbar.LENGTH_LONG).show();
        }
    }

    public void getMessage() {
        // Each of the three callbacks below dismisses this indicator.
        showProgress("Please Wait..");
        AppService api = ServiceLoader.createService(AppService.class);
        // Arguments are a bearer token from the stored API key, 0, the mobile id, the device id as
        // a string, and the selected alert types.
        api.getNotifications("Bearer " + Util.getApiKey(getApplicationContext()), 0, Util.getMobileId(this), String.valueOf(device.getId()), alertParamArray)
                .enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {

                    @Override
                    protected void failure(Throwable error) {
                        dismissProgress();
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        dismissProgress();
                    }

                    @Override
                    protected void success(Response<JsonObject> response) {
                        dismissProgress();
                        JsonObject resp = response.body();
                        // The list is replaced only when the response passes the status check and
                        // has an "alerts" key; otherwise the old rows stay.
                        if (!Util.validateResponseStatus(resp, getApplicationContext()))
                            return;
                        if (!Util.validateResponseKey(resp, "alerts")) {
                            return;
                        } else {
                            updateMessage(resp);
                        }
                    }
                });
    }

    /**
     * Clears and refills the shared messages list, converting each element of "alerts" to a
     * Message, then installs a new adapter over that same list object. An empty array leaves the
     * list empty and shows a toast.
     */
    public void updateMessage(JsonObject json) {
        if (messages != null && messages.size() > 0)
            messages.clear();
        JsonArray array = json.get("alerts").getAsJsonArray();
        if (array != null && !array.isJsonNull() && array.size() > 0) {
            for (JsonElement element : array) {
                Message message = Util.convert(Util.json(element), Message.class);
                messages.add(message);
            }
        }
        messageListAdapter = new MessageListAdapter(this, messages);
        messageListAdapter.notifyDataSetChanged();
        if (messageListAdapter.getItemCount() == 0) {
            Toast.makeText(this, "Notifications not found", Toast.LENGTH_SHORT).show();
        }
        recyclerView.setAdapter(messageListAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txt_confirm:
                confirmFilter();
                break;
            case R.id.fill_select_all:
                // A CheckBox has already toggled when its click listener runs, so checked here
                // means the user just chose Select All.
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
        }
    }

    /**
     * Collects the selected type strings from the adapter. With none selected it warns and returns
     * without saving or fetching. Otherwise it snapshots the selection, returns to the message
     * page and fetches with the new filter.
     */
    public void confirmFilter() {
        ArrayList<String> alertTypes = new ArrayList<>();
        for (AlertType type : alertAdapter.alertTypes) {
            if (type.isSelected()) {
                alertTypes.add(type.getType());
            }
        }
        if (alertTypes.size() == 0) {
            Toast.makeText(this, "Please Select Atleast One Filter", Toast.LENGTH_SHORT).show();
            return;
        }
        // The clear is needed because addAll only appends.
        copyAlertTypeList.clear();
        addAll(alertTypeList,copyAlertTypeList);
        viewPager.setCurrentItem(0);
        if (alertTypes.size() > 0)
            alertParamArray = alertTypes.toArray(new String[alertTypes.size()]);
        callApi();
    }

    /**
     * Sets every type's flag, then rebuilds the adapter so each row checkbox redraws from its
     * model.
     */
    public void selectUnselectFilter(boolean value) {
        for (AlertType alertType : alertTypeList) {
            alertType.setSelected(value);
        }
        alertAdapter = new AlertAdapter(this, alertTypeList);
        typeList.setAdapter(alertAdapter);
        alertAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_filter).setVisible(true);
        menu.findItem(R.id.configure_alerts).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_filter:
                // Rebuilding from the snapshot before showing page 1 discards checkbox changes
                // left unconfirmed from an earlier visit.
                createTypeList();
                viewPager.setCurrentItem(1);
                break;
            case R.id.action_delete:
                // The confirmation dialog appears only when messages exist; both buttons use
                // dialogClickListener.
                if (messages != null && messages.size() > 0) {
                    new AlertDialog.Builder(this).setMessage("Are you sure to delete all notifications?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                } else {
                    Toast.makeText(this, "Notifications not found", Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back on the filter page returns to the messages instead of leaving the activity.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Pages are not inflated. instantiateItem returns views that already exist in the activity
     * layout, looked up by id, and isViewFromObject matches them by identity. Position 0 is the
     * notification layout and position 1 is the alert-type layout.
     */
    class ViewPagerAdapter extends PagerAdapter {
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

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * getMovementFlags allows dragging up and down and swiping either way. A swipe takes the row's
     * adapter position, requests deletion by message id, then updates the adapter and the list.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            messageListAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Valid as an index into messages because the adapter is built over that list.
            int position = viewHolder.getAdapterPosition();
            Message message = messages.get(position);
            deleteMessage(message.getId());
            messageListAdapter.notifyItemRemoved(position);
            messages.remove(position);
        }
    });

    /**
     * Sends a delete for one message id. A valid response with a "message" key has its text shown
     * as a toast; the failure callbacks do nothing.
     */
    public void deleteMessage(String messageId) {
        AppService api = ServiceLoader.createService(AppService.class);
        api.deleteNotification("Bearer " + Util.getApiKey(getApplicationContext()), messageId)
                .enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {

                    @Override
                    protected void failure(Throwable error) {

                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {

                    }

                    @Override
                    protected void success(Response<JsonObject> response) {

                        JsonObject resp = response.body();
                        if (!Util.validateResponseStatus(resp, getApplicationContext()))
                            return;

                        if (!Util.validateResponseKey(resp, "message")) {
                            return;
                        } else {
                            String message = resp.get("message").getAsString();
                            Toast.makeText(DeviceMessageActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Appends a new AlertType for each element of the first list to the second. It never clears
     * the destination, so callers clear it first. A null or empty source adds nothing.
     */
    public void addAll(ArrayList<AlertType>list,ArrayList<AlertType>copyList){
        if(list!=null&&list.size()>0){
            for(int index=0;index<list.size();index++){
                copyList.add(new AlertType(list.get(index).getName(),list.get(index).getType(),list.get(index).isSelected()));
            }
        }
    }
}
