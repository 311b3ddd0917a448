/*
 * Read-only holder for one alert; each field, id, speed and coordinates included, is a string, so
 * callers parse before using any as a number.
 */
package com.veltarel.model;

/**
 * One alert from api/alerts (alerts[]).
 */
public class Message {

    /**
     * id is a string here, whereas Device and Driver use int ids.
     */
    private String id, alert_timestamp, device_name, alert_type, alert_description, address;
    private String speed, latitude, longitude;

    public String getId() {
        return id;
    }

    public String getAlert_timestamp() {
        return alert_timestamp;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getAlert_type() {
        return alert_type;
    }

    public String getAlert_description() {
        return alert_description;
    }

    public String getAddress() {
        return address;
    }

    public String getSpeed() {
        return speed;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
