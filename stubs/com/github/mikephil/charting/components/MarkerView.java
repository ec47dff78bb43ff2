/*
 * Stand-in for MPAndroidChart 2.0.x's MarkerView: the view a BarChart shows at a tapped bar. It
 * inflates the given layout into itself.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the tapped entry before the marker is drawn. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    /** Horizontal shift from the bar's centre, in pixels. */
    public abstract int getXOffset();

    /** Vertical shift from the bar's top, in pixels. */
    public abstract int getYOffset();
}
