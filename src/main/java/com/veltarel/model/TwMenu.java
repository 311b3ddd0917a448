package com.veltarel.model;

/**
 * One cell of the vehicle action sheet: a drawable id and its label.
 */
public class TwMenu {

    public int icon;
    public String names;

    public TwMenu(int icon, String names) {
        this.icon = icon;
        this.names = names;
    }

    public String getNames() {
        return names;
    }
}
