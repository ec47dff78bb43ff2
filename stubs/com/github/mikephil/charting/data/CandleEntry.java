/* Stand-in for MPAndroidChart 2.0.x's CandleEntry, of which this app reads only the high. */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float high, int xIndex) {
        super(high, xIndex);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
