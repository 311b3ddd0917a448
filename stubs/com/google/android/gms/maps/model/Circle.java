// Stand-in for Google Maps' Circle (Play services maps needs the Play services app, missing on this host): keeps its centre, radius and colours.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }
}
