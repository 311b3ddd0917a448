package com.veltarel.model;

/**
 * One row of the report list: an icon glyph (string resource id) and a title.
 */
public class Report {

    public int icon;
    public String title;

    public Report(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
