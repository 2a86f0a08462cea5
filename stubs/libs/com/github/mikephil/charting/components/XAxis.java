// Stand-in for com.github.mikephil.charting (MPAndroidChart): the x axis, drawn along the bottom of the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels are always drawn below the chart in this stand-in. */
    public void setPosition(XAxisPosition position) {
    }

    /** Edge labels are centred on their points and the chart leaves room for them. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
