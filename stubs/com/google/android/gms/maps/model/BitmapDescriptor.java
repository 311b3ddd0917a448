// Stand-in for Google Maps' BitmapDescriptor (Play services maps needs the Play services app, missing on this host): a marker's icon, which this map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
