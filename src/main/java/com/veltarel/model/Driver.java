/*
 * Read-only holder for one driver's details; it is Serializable so it can travel as an intent
 * extra, and the class itself never assigns a field, so values come from whatever deserializes it.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * A driver from api/drivers (drivers[]); passed to the profile screen as "driver".
 */
public class Driver implements Serializable {

    /**
     * The only int; every other field is a string.
     */
    private int id;
    private String name, employee_id, email, license_number, phone_number, alt_number, address;
    private String emergency_contact, image_path;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getEmail() {
        return email;
    }

    public String getLicense_number() {
        return license_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getAlt_number() {
        return alt_number;
    }

    public String getAddress() {
        return address;
    }

    public String getEmergency_contact() {
        return emergency_contact;
    }

    public String getImage_path() {
        return image_path;
    }
}
