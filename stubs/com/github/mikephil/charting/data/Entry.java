// Stand-in for MPAndroidChart's Entry (MPAndroidChart is not served here).
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
