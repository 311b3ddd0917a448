// Stand-in for MPAndroidChart's ColorTemplate (MPAndroidChart is not served here).
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static int rgb(String hex) {
        return 0xff000000 | Integer.parseInt(hex.replace("#", ""), 16);
    }

    public static int getHoloBlue() {
        return 0xff33b5e5;
    }
}
