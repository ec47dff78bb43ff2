/*
 * Stand-in for MPAndroidChart 2.0.x's BarDataSet: the bars and the colours of their stack parts.
 * Its label and stack labels only name the legend, which the stand-in chart does not draw.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setStackLabels(String[] labels) {
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    /** Colour of a stack part; the colours repeat when the stack has more parts. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
