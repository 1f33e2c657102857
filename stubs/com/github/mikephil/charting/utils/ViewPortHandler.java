// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting, not served here):
// the area of the chart the bars are drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    public final RectF contentRect = new RectF();
}
