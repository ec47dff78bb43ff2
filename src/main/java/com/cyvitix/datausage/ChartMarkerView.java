/*
 * Shows a chart marker with one text view that displays the highlighted entry's value as formatted
 * by formatBytes, and places the marker centred above the touched point.
 */
package com.cyvitix.datausage;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class ChartMarkerView extends MarkerView {
    private TextView tvContent;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // this marker view only displays a text view
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * Keeps at most two decimal places and drops trailing zeros, so 1.5 prints as "1.5" and 2.0 as
     * "2".
     */
    public static String formatDecimal(double num) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(num);
    }

    /**
     * Picks the unit by size. Values below 1024, negatives included, print as they are with " MB".
     * Values from 1024 up to 1048575 are divided by 1024 and get " GB", so 1536 gives "1.5 GB".
     * Anything larger falls through and returns "0".
     */
    public static String formatBytes(long bytes) {
        String value = "0";
        if (bytes < 1024) { // in MB
            value = formatDecimal((double) bytes) + " MB";
        } else if (bytes >= 1024 && bytes < 1024 * 1024) { // in GB
            value = formatDecimal((double) bytes / 1024) + " GB";
        }
        return value;
    }

    // updates the marker text for the given entry
    @Override
    public void refreshContent(Entry entry, int highlightIndex) {

        if (entry instanceof CandleEntry) {
            CandleEntry candle = (CandleEntry) entry;
            // Candle entries report their high value. The cast to long drops any fraction before
            // formatting.
            tvContent.setText("" + formatBytes((long) candle.getHigh()));
        } else {
            tvContent.setText("" + formatBytes((long) entry.getVal()));
        }
    }

    @Override
    public int getXOffset() {
        // A negative half width shifts the marker left so it sits centred on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // A negative full height lifts the marker so its bottom edge rests on the point.
        return -getHeight();
    }
}
