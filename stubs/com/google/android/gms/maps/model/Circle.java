// Stand-in for Google Maps' Circle (Play services maps needs the Play services app, missing on this host): keeps its centre.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;

    public Circle(CircleOptions options) {
        center = options.center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
