/*
 * Serializable down to its nested Geofence, because the whole object is passed as an extra and
 * cast back on the detail screen. Coordinates, radius and vertices stay strings; the detail screen
 * parses them and treats blank as absent.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * A point of interest from api/pois (point_of_interests[]); passed to the detail screen as "poi".
 */
public class PointOfInterest implements Serializable {

    private int id;
    private String name, address, type, shape, latitude, longitude, radius, verticies;
    private Geofence geofence;

    public static class Geofence implements Serializable {
        /**
         * Two int flags that the class only exposes and never sets.
         */
        private int in, out;

        public int getIn() {
            return in;
        }

        public int getOut() {
            return out;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getShape() {
        return shape;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRadius() {
        return radius;
    }

    public String getVerticies() {
        return verticies;
    }

    public Geofence getGeofence() {
        return geofence;
    }
}
