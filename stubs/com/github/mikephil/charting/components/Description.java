// Stand-in for MPAndroidChart's Description (MPAndroidChart is not served here); PieChart draws no description.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}
