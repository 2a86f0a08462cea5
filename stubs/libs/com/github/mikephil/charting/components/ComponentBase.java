// Stand-in for com.github.mikephil.charting (MPAndroidChart): the on/off switch and text style shared by the chart's parts.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    float textSize = 10f;
    int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        // The size is kept as given here, while MPAndroidChart clamps it to between 6 and 24.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
