// Stand-in for com.github.mikephil.charting (MPAndroidChart): the chart's legend (this stand-in draws none; the app only switches it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
