/*
 * Stand-in for MPAndroidChart 2.0.x's YAxis. The stand-in chart draws no axes, so these settings
 * are accepted and have no effect.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setEnabled(boolean enabled) {
    }
}
