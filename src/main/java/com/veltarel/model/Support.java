/*
 * Read-only holder for the support contact's details; all ten fields are strings, phone numbers
 * and pincode included, and the class never assigns them itself.
 */
package com.veltarel.model;

/**
 * The support contact details from api/support (support).
 */
public class Support {

    /**
     * address and address_2 are kept as separate lines; nothing here joins them.
     */
    private String image_path, name, mobile_no, alt_mobile_no, email, address, address_2, city;
    private String state, pincode;

    public String getImage_path() {
        return image_path;
    }

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAlt_mobile_no() {
        return alt_mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
