// Stand-in for Google Maps' OnMapReadyCallback (Play services maps needs the Play services app, missing on this host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
