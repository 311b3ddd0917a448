/*
 * Shows one device's details and its position on a map. onCreate reads the device from the intent
 * extras, binds the text views and requests the map asynchronously. onMapReady applies the map
 * settings and only then calls updateInfo, which needs the map to place the marker. updateInfo
 * fills the text fields, puts a marker at the device's coordinates, loads its icon with Picasso
 * into markerTarget and moves the camera onto it.
 */
package com.veltarel.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.model.Device;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VehicleInfoActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap gMap;

    Device device;
    /**
     * Picasso holds a target only weakly, so the marker's is kept here until the icon loads.
     */
    Target markerTarget;

    TextView txt_device_speed, txt_device_odometer, txt_device_status, txt_last_connection, txt_device_address,txt_unit_of_speed;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_info);
        Bundle extras = getIntent().getExtras();
        // The device extra is required, because the title and every field come from it.
        device = extras.getParcelable("device");


        txt_device_speed = findViewById(R.id.txt_device_speed);
        txt_device_odometer = findViewById(R.id.txt_device_odometer);
        txt_device_status = findViewById(R.id.txt_device_status);
        txt_last_connection = findViewById(R.id.txt_last_connection);
        txt_device_address = findViewById(R.id.txt_device_address);
        txt_unit_of_speed = findViewById(R.id.txt_unit_of_speed);

        setTitle(device.getName() + " Info");

        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);
    }

    public void onMapReady(GoogleMap gMap) {
        this.gMap = gMap;

        // A stored GoogleMap.MAP_TYPE_SATELLITE is shown as hybrid; other values are used directly
        // as map type constants.
        if (Util.getMapType(getApplicationContext()) == GoogleMap.MAP_TYPE_SATELLITE) {
            this.gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            this.gMap.setMapType(Util.getMapType(getApplicationContext()));
        }
        this.gMap.setTrafficEnabled(false);
        this.gMap.setIndoorEnabled(false);
        this.gMap.setBuildingsEnabled(true);
        this.gMap.getUiSettings().setZoomControlsEnabled(true);
        this.gMap.getUiSettings().setMapToolbarEnabled(false);
        updateInfo(device);
    }

    public void updateInfo(Device device) {
        txt_device_speed.setText(device.getSpeed());
        // When the device gives no distance unit, the odometer is labelled in Km.
        txt_device_odometer.setText((device.getUnit_of_distance() != null) ? device.getOdometer() + " " + device.getUnit_of_distance() : device.getOdometer() + " Km");
        txt_device_status.setText(device.getStatus());
        txt_last_connection.setText(Util.formatDate(device.getDt_tracker()));
        txt_device_address.setText(device.getAddress());
        txt_unit_of_speed.setText(device.getUnit_of_speed());

        // The coordinates arrive as strings and are parsed here; a null or non-numeric value
        // throws before the marker is added.
        final double latitude = Double.parseDouble(device.getLatitude());
        final double longitude= Double.parseDouble(device.getLongitude());
        LatLng latLng = new LatLng(latitude, longitude);
        final Marker marker = gMap.addMarker(new MarkerOptions().position(latLng));
        marker.setTitle(device.getTitle());
        // The icon URL is the configured base URL with the device's icon path appended. The marker
        // keeps its default icon until the bitmap arrives, and also when loading fails.
        Picasso.with(this).load(Util.getBaseUrl(getApplicationContext()) + device.getIcon()).into(markerTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Scaled to a fixed 80 by 80 pixels whatever the source size, without filtering,
                // then swapped in as the marker icon.
                Bitmap smalledMarker = Bitmap.createScaledBitmap(bitmap, 80,80, false);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(smalledMarker));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
        // Animates to zoom level 15 centred on the device; this runs right away rather than
        // waiting for the icon to load.
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
