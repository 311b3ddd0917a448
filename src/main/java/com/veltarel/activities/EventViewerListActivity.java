/*
 * Lists the report rows handed over in the static eventInfoList and, when a row is tapped, places
 * a marker with an info window on a map at that row's position. onCreate converts the JsonArray
 * into EventInfo[] for EventAdapter, checks Google Play Services, and requests the map
 * asynchronously. onMapReady stores the map in gMap, and setUpMap draws only once gMap is set. The
 * row click handler fills lat, lng and address, which setUpMap and the info window adapter then
 * read.
 */
package com.veltarel.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.veltarel.R;
import com.veltarel.adapter.EventAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.model.Device;
import com.veltarel.model.EventInfo;
import com.veltarel.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;

public class EventViewerListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,OnMapReadyCallback
{

    /**
     * Assigned by EventViewerActivity before it starts this screen, and read once in onCreate.
     */
    public static JsonArray eventInfoList;

    EventAdapter eventAdapter;
    /**
     * Last tapped row, kept so that its highlight can be cleared on the next tap.
     */
    private View selectedRow;
    private GoogleMap gMap;
    /**
     * Filled by the row click handler and read by setUpMap and by the info window adapter.
     */
    private double lat,lng;
    private String address;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_viewer_list);

        device = getIntent().getExtras().getParcelable("device");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later in onMapReady; until then gMap is null and setUpMap draws nothing.
        mapFragment.getMapAsync(this);
        try {

            // Getting Google Play availability status
            int status = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getApplicationContext());

            // When Play Services is unavailable, the user gets a recovery dialog or a toast and
            // the activity finishes. finish only schedules the close, so the rest of onCreate
            // still runs.
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

                if (GooglePlayServicesUtil.isUserRecoverableError(status))
                    GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();

                else {
                    Toast.makeText(this,
                            "Please check your Google Play Services in order to run this app",
                            Toast.LENGTH_SHORT).show();
                }

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ListView with simple Adapter Usage
        ListView listView = findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        EventInfo infos[] = Util.convert(Util.json(eventInfoList), EventInfo[].class);

        String type = getIntent().getStringExtra("type");

        // Trip summary rows are separated by a grey divider two pixels high; type must be present
        // for this check.
        if (type.equals("trip summary")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300, getTheme())));
            } else {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300)));
            }
            listView.setDividerHeight(2);
        }

        eventAdapter = new EventAdapter(this, R.layout.overspeed_row_layout, infos, type);

        listView.setAdapter(eventAdapter);

        // Handles row taps by highlighting the row, choosing its coordinates and moving the map.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onItemClick(AdapterView<?> parent,View view,int position,long id)
            {
                // Clearing the background of the previous row keeps only one row highlighted.
                if(selectedRow != null)
                    selectedRow.setBackgroundResource(0);

                selectedRow = view;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    selectedRow.setBackgroundColor(getResources().getColor(R.color.material_grey_300, getTheme()));
                } else {
                    selectedRow.setBackgroundColor(getResources().getColor(R.color.material_grey_300));
                }


                EventInfo eventInfo = (EventInfo) parent.getAdapter().getItem(position);
                String latitude = eventInfo.getLatitude();
                String longitude = eventInfo.getLongitude();
                address = eventInfo.getAddress();

                // Rows with blank latitude, longitude or address fall back to the start_ fields.
                // For example, an empty latitude with a start_latitude of "12.5" uses 12.5.
                if(latitude == null || latitude.trim().length() == 0 ) {
                    latitude = eventInfo.getStart_latitude();
                }

                if(longitude == null || longitude.trim().length() == 0 ) {
                    longitude = eventInfo.getStart_longitude();
                }

                if(address == null || address.trim().length() == 0 ) {
                    address = eventInfo.getStart_address();
                }

                // Both coordinates must be non-blank to draw; otherwise a toast reports that no
                // location was found.
                if( (latitude != null && latitude.trim().length() > 0) &&
                        (longitude != null && longitude.trim().length() > 0)) {
                    lat = Double.parseDouble(latitude);
                    lng = Double.parseDouble(longitude);
                    setUpMap();
                } else {
                    Toast.makeText(EventViewerListActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Returning null from getInfoWindow keeps the default window frame, and getInfoContents
     * supplies the inner view.
     */
    class GInfoWindowWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public View getInfoWindow(Marker arg0) {
            return null;
        }

        public View getInfoContents(Marker marker) {

            View v = null;
            // The title is the device title when it is non-blank and the name otherwise; the
            // location is the tapped row's address when it is non-blank and the device address
            // otherwise.
            String title = device.getName();
            String loc = device.getAddress();

            if(device.getTitle() != null && device.getTitle().trim().length() > 0)
                title = device.getTitle();

            if(address != null && address.trim().length() > 0)
                loc = address;


            TextView txtTitle = null;
            TextView txtLoc = null;
            try {

                    v = getLayoutInflater().inflate(R.layout.view_custom_marker, null);
                    txtLoc = v.findViewById(R.id.loc);
                    txtTitle = v.findViewById(R.id.title);

                    txtTitle.setText(title);
                    txtLoc.setText(loc);

                    Log.e("---------------", "-----" + getIntent().getIntExtra("sid", 0));

                    // Measuring and laying out the view gives it a size before the map draws it as
                    // the info window contents.
                    v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    v.layout(0, 0,
                            v.getMeasuredWidth(), v.getMeasuredHeight());
                    v.buildDrawingCache();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;


        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long l) {


    }
    /**
     * Stores the map so that setUpMap can draw on it, and applies the map type saved in Util along
     * with fixed display options.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.gMap = map;

        this.gMap.setMapType(Util.getMapType(getApplicationContext()));

        this.gMap.setTrafficEnabled(false);
        this.gMap.setIndoorEnabled(false);
        this.gMap.setBuildingsEnabled(true);
        this.gMap.getUiSettings().setZoomControlsEnabled(true);
        this.gMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Clearing the map first leaves only one marker at a time. The info window opens at once, and
     * the camera animates to the point at zoom 10.
     */
    private void setUpMap()
    {
        if (this.gMap != null) {

            this.gMap.clear();

            this.gMap.setInfoWindowAdapter(new GInfoWindowWindowAdapter());
            final LatLng location = new LatLng(this.lat, this.lng);
            final Marker m = gMap.addMarker(new MarkerOptions().position(location));
            m.showInfoWindow();

            this.gMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(location)
                    .zoom(10)
                    .build()));

        }
    }
}
