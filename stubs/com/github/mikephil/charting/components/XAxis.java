/*
 * Stand-in for MPAndroidChart 2.0.x's XAxis. The stand-in chart draws no axes, so this setting is
 * accepted and has no effect.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
