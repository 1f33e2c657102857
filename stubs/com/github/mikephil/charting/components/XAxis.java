// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, not served here).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition position = XAxisPosition.TOP;
    public int textColor = 0xFF000000;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
