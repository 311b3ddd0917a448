/*
 * Carries one report row as plain strings, times, speeds, coordinates and lengths included, so any
 * arithmetic or map placement needs the caller to parse them first. The fields form groups: a
 * single point (address, latitude, longitude), a start and end pair with their addresses, top and
 * average speed with duration, and stop timing with route length.
 */
package com.veltarel.model;

/**
 * One report row from api/reports/{type}; the fields are the row's JSON keys.
 */
public class EventInfo {

    private String start, end, address, latitude, longitude, start_address, start_latitude;
    private String start_longitude, end_address, top_speed, avg_speed, duration, stop_start;
    private String stop_duration, route_length;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getStart_latitude() {
        return start_latitude;
    }

    public String getStart_longitude() {
        return start_longitude;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getTop_speed() {
        return top_speed;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public String getDuration() {
        return duration;
    }

    public String getStop_start() {
        return stop_start;
    }

    public String getStop_duration() {
        return stop_duration;
    }

    public String getRoute_length() {
        return route_length;
    }
}
