/* Stand-in for MPAndroidChart 2.0.x's BarData: the x labels and the data sets of a bar chart. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /** The largest stack over all sets, 0 when there is none. */
    public float getYMax() {
        float max = 0;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }
}
