// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting, not served here):
// the bars, their label, colour and value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class BarDataSet {
    public final List<BarEntry> entries;
    public final String label;
    public int color = 0xFF8CEAFF;
    public IValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
