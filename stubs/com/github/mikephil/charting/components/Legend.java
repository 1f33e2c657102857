// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served here):
// BarChart draws the set's colour and label in its lower left corner when enabled.
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
