// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting, not served here):
// the data sets with the bar width (in x units) and the value label colour.
package com.github.mikephil.charting.data;

public class BarData {
    public final BarDataSet[] dataSets;
    public float barWidth = 0.85f;
    public int valueTextColor = 0xFF000000;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }
}
