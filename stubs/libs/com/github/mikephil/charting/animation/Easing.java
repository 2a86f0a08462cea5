// Stand-in for com.github.mikephil.charting (MPAndroidChart): the easing curves that the chart animations take.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad, EaseInSine
    }
}
