/* Stand-in for MPAndroidChart 2.0.x's ColorTemplate: two palettes of this stand-in's own colours. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(229, 57, 53), Color.rgb(251, 140, 0), Color.rgb(253, 216, 53),
            Color.rgb(30, 136, 229), Color.rgb(67, 160, 71)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(236, 64, 122), Color.rgb(38, 166, 154), Color.rgb(255, 202, 40),
            Color.rgb(126, 87, 194), Color.rgb(141, 110, 99)
    };

    private ColorTemplate() {
    }
}
