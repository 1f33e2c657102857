// Stand-in for MPAndroidChart's axis settings (com.github.mikephil.charting, not served here):
// what BarChart reads when it draws an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    public boolean enabled = true, drawAxisLine = true, drawGridLines = true;
    /**
     * MPAndroidChart's default axis line colour is Color.GRAY, which is 0xFF888888 and differs
     * from this value.
     */
    public int axisLineColor = 0xFF808080;
    public float axisLineWidth = 1f;
    public IAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
