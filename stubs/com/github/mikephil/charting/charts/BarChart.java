/*
 * Stand-in for MPAndroidChart 2.0.x's BarChart, which no registry here serves: only the members
 * this app calls. It draws the stacked bars of its data in the data set's colours, scaled to the
 * largest stack; a tap on a bar shows the marker view for that entry and tells the value-selected
 * listener. No axis text, legend, description, zoom or gestures.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class BarChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private BarEntry highlighted;
    /** Share of each bar's height drawn, 0 to 1, for animateY. */
    private float phaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        // No description is drawn.
    }

    public void setPinchZoom(boolean enabled) {
        // The stand-in does not zoom.
    }

    public void setDrawValueAboveBar(boolean above) {
        // No values are drawn on the bars.
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Grows the bars from the bottom to their full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = data == null ? 0 : data.getYMax();
        if (max <= 0 || data.getXValCount() == 0) {
            return;
        }
        float slot = (float) getWidth() / data.getXValCount();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                float left = slot * entry.getXIndex() + slot * 0.1f;
                float bottom = getHeight();
                float[] vals = entry.getVals();
                for (int i = 0; i < vals.length; i++) {
                    float top = bottom - vals[i] / max * getHeight() * phaseY;
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(left, top, left + slot * 0.8f, bottom, paint);
                    bottom = top;
                }
            }
        }
        if (highlighted != null && marker != null) {
            marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            canvas.save();
            canvas.translate(slot * (highlighted.getXIndex() + 0.5f) + marker.getXOffset(),
                    getHeight() - highlighted.getVal() / max * getHeight() + marker.getYOffset());
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /** A tap picks the bar in the tapped column, or nothing where that column has none. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || data == null || data.getXValCount() == 0) {
            return true;
        }
        int xIndex = (int) (event.getX() / getWidth() * data.getXValCount());
        highlighted = null;
        int dataSetIndex = 0;
        List<BarDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size() && highlighted == null; i++) {
            for (BarEntry entry : sets.get(i).getYVals()) {
                if (entry.getXIndex() == xIndex) {
                    highlighted = entry;
                    dataSetIndex = i;
                    break;
                }
            }
        }
        if (highlighted == null) {
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            if (marker != null) {
                marker.refreshContent(highlighted, dataSetIndex);
            }
            if (listener != null) {
                listener.onValueSelected(highlighted, dataSetIndex, new Highlight(xIndex, dataSetIndex));
            }
        }
        invalidate();
        return true;
    }
}
