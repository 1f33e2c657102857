// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, not served here):
// the text BarChart draws in its lower right corner.
package com.github.mikephil.charting.components;

public class Description {
    public String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }
}
