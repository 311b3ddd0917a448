package com.veltarel.model;

/**
 * A stored account (one entry of the "accounts" preference).
 */
public class Account {

    private String name, api_token;

    public String getName() {
        return name;
    }

    public String getApi_token() {
        return api_token;
    }
}
