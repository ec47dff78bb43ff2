/*
 * Stand-in for MPAndroidChart 2.0.x's Legend. The stand-in chart draws no legend, so these
 * settings are accepted and have no effect.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_RIGHT
    }

    public void setPosition(LegendPosition position) {
    }

    public void setFormSize(float size) {
    }

    public void setFormToTextSpace(float space) {
    }

    public void setXEntrySpace(float space) {
    }
}
