// Stand-in for MPAndroidChart's Highlight (MPAndroidChart is not served here): which slice (x = its index) is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
