// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, not served here): one x/y point.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x, y;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
