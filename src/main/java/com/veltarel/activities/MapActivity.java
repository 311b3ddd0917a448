/*
 * Shows one vehicle's position on a Google map, using the location and labels passed in the
 * launching intent's extras. onCreate keeps those extras and asks the map fragment for its map
 * asynchronously. onMapReady then sets up the map and, only when extras exist, calls setUpMap to
 * drop a marker and open its info window. The inner adapter builds that window's contents from the
 * same extras Bundle.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap gMap;
    /**
     * Launch intent extras; read for latitude, longitude, device_name and address, and null when
     * the activity was started without extras.
     */
    private Bundle vehicleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        vehicleInfo = getIntent().getExtras();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is not usable until onMapReady is called back, so all map setup is deferred
        // there.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.setMapType(Util.getMapType(getApplicationContext()));
        gMap.setTrafficEnabled(false);
        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        // Set before setUpMap so the marker's shown info window is built by this adapter.
        gMap.setInfoWindowAdapter(new GInfoWindowWindowAdapter());

        if (vehicleInfo != null) {
            setUpMap();
        }
    }

    /**
     * Precondition: the extras hold latitude and longitude whose string form parses as a double,
     * such as "12.5" giving 12.5. The marker's info window is opened right away, and the camera
     * animates to the point at zoom level 12.
     */
    private void setUpMap() {

        final double lat = Double.parseDouble(vehicleInfo.get("latitude").toString());
        final double lng = Double.parseDouble(vehicleInfo.get("longitude").toString());

        LatLng latLng = new LatLng(lat, lng);
        gMap.addMarker(new MarkerOptions().position(latLng)).showInfoWindow();


        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(12).build()));
    }


    /**
     * Returning null from getInfoWindow makes the map keep its default window frame and fill it
     * with the view from getInfoContents.
     */
    class GInfoWindowWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Stays null if inflation throws, and a null contents view makes the map fall back to
            // its default info window.
            View v = null;
            try {


                v = getLayoutInflater().inflate(R.layout.map_notification_marker, null);


                // Getting reference to the TextView for the device name
                TextView txt_marker_title = v.findViewById(R.id.txt_marker_title);

                // Getting reference to the TextView for the address
                TextView txt_marker_address = v.findViewById(R.id.txt_marker_address);

                String title = "";
                // A missing, empty or whitespace-only device_name leaves the title blank. The
                // address check below follows the same rule.
                if (vehicleInfo.get("device_name") != null && vehicleInfo.get("device_name").toString().trim().length() > 0) {
                    title = vehicleInfo.get("device_name").toString();
                }
                String address = "";
                if (vehicleInfo.get("address") != null && vehicleInfo.get("address").toString().trim().length() > 0) {
                    address = vehicleInfo.get("address").toString();
                }

                txt_marker_title.setText(title);
                txt_marker_address.setText(address);

                // Measured with no size limits and laid out at its natural size, since the view is
                // never attached to a parent here.
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.buildDrawingCache();


            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }


    }


}
