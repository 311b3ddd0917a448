// Stand-in for MPAndroidChart's Easing (MPAndroidChart is not served here): the easing the chart's animateY is given.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
