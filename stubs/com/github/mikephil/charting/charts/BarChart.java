// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, not served here): draws
// one bar per entry at its x, as tall as its y against the largest y, in the set's colour and the
// data's bar width, with the axes (x labels through the axis' formatter), value labels (through
// the set's formatter), legend and description as configured. It has no gestures, so the touch, drag and scale switches are no-ops.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private boolean drawGridBackground;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Lets the bars rise from the bottom over the given milliseconds. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phaseY = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        float d = getResources().getDisplayMetrics().density, ts = 10 * d, line = ts + 4 * d;
        boolean xBottom = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        boolean footer = legend.enabled || (description.text != null && description.text.length() > 0);
        RectF r = viewPortHandler.contentRect;
        r.set(getPaddingLeft() + 4 * d, getPaddingTop() + line + (xAxis.enabled && !xBottom ? line : 0),
                getWidth() - getPaddingRight() - 4 * d,
                getHeight() - getPaddingBottom() - 4 * d - (xAxis.enabled && xBottom ? line : 0) - (footer ? line : 0));
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (BarDataSet set : data.dataSets)
            for (BarEntry e : set.entries) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        if (minX > maxX) minX = maxX = 0;
        if (maxY <= 0) maxY = 1;
        float lo = minX - data.barWidth / 2, scaleX = r.width() / (maxX - minX + data.barWidth);
        paint.setTextSize(ts);
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(r, paint);
        }
        drawYAxis(canvas, axisLeft, r.left, r, d);
        drawYAxis(canvas, axisRight, r.right, r, d);
        float axisY = xBottom ? r.bottom : r.top;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.dataSets.length; i++) {
            BarDataSet set = data.dataSets[i];
            for (BarEntry e : set.entries) {
                float cx = r.left + (e.getX() - lo) * scaleX, half = data.barWidth / 2 * scaleX;
                // Negative y values get no height here, and the tallest bar reaches the very top
                // of the plot, whereas MPAndroidChart draws negative bars below a zero line and by
                // default leaves some space above the tallest bar.
                float top = r.bottom - Math.max(0, e.getY()) / maxY * r.height() * phaseY;
                paint.setColor(set.color);
                canvas.drawRect(cx - half, top, cx + half, r.bottom, paint);
                String label = set.valueFormatter != null
                        ? set.valueFormatter.getFormattedValue(e.getY(), e, i, viewPortHandler)
                        : String.valueOf(e.getY());
                if (label != null && label.length() > 0) {
                    paint.setColor(data.valueTextColor);
                    canvas.drawText(label, cx, top - 2 * d, paint);
                }
                if (xAxis.enabled) {
                    float x = e.getX();
                    paint.setColor(xAxis.textColor);
                    // One x label is drawn for each entry, centred under its bar, whereas
                    // MPAndroidChart places x axis labels at intervals it works out from the axis
                    // range.
                    canvas.drawText(xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(x, xAxis)
                            : x == (int) x ? String.valueOf((int) x) : String.valueOf(x), cx,
                            xBottom ? r.bottom + line - 2 * d : r.top - 4 * d, paint);
                    if (xAxis.drawGridLines) {
                        paint.setColor(0xFFDDDDDD);
                        canvas.drawLine(cx, r.top, cx, r.bottom, paint);
                    }
                }
            }
        }
        if (xAxis.enabled && xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(xAxis.axisLineWidth * d);
            canvas.drawLine(r.left, axisY, r.right, axisY, paint);
            paint.setStrokeWidth(0);
        }
        float footY = getHeight() - getPaddingBottom() - 4 * d;
        if (legend.enabled) {
            float x = r.left;
            paint.setTextAlign(Paint.Align.LEFT);
            for (BarDataSet set : data.dataSets) {
                paint.setColor(set.color);
                canvas.drawRect(x, footY - ts, x + ts, footY, paint);
                paint.setColor(0xFF000000);
                canvas.drawText(set.label == null ? "" : set.label, x + ts + 4 * d, footY, paint);
                x += ts + 8 * d + paint.measureText(set.label == null ? "" : set.label);
            }
        }
        if (description.text != null && description.text.length() > 0) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.text, r.right, footY, paint);
        }
    }

    /**
     * Draws four evenly spaced grid lines and the axis line but no value labels, whereas
     * MPAndroidChart's y axes label their steps by default.
     */
    private void drawYAxis(Canvas canvas, YAxis axis, float x, RectF r, float d) {
        if (!axis.enabled) return;
        if (axis.drawGridLines) {
            paint.setColor(0xFFDDDDDD);
            for (int i = 1; i <= 4; i++) canvas.drawLine(r.left, r.bottom - r.height() * i / 4, r.right, r.bottom - r.height() * i / 4, paint);
        }
        if (axis.drawAxisLine) {
            paint.setColor(axis.axisLineColor);
            paint.setStrokeWidth(axis.axisLineWidth * d);
            canvas.drawLine(x, r.top, x, r.bottom, paint);
            paint.setStrokeWidth(0);
        }
    }
}
