package com.veltarel.model;

/**
 * One alert setting of a vehicle from api/settings/alerts (alerts[]).
 */
public class Alerts {

    private String type, is_active, value;

    public String getType() {
        return type;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getValue() {
        return value;
    }
}
