package com.veltarel.model;

/**
 * A notification type filter: the server's type key, its label and whether it is chosen.
 */
public class AlertType {

    private String type, name;
    private boolean selected;

    public AlertType(String type, String name, boolean selected) {
        this.type = type;
        this.name = name;
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
