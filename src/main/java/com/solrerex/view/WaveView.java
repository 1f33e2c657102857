/*
 * Draws three stroked rings that grow from the view's centre to nearly its half-size while fading
 * out, each on a 2.4 s cycle and a third of a cycle apart. start() records an uptime origin and
 * posts a runnable that invalidates the view every 40 ms. onDraw works out each ring's phase from
 * the elapsed time, so late frames do not slow the animation. Detaching clears the flag and the
 * pending runnable, and a later start() begins again from a new origin.
 */
package com.solrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.solrerex.Dialog.DisplayUtils;
import com.solrerex.R;

/**
 * Searching animation: rings grow from the centre and fade, from start() until the view is
 * detached.
 */
public class WaveView extends View {
    private static final int RINGS = 3;
    /**
     * Cycle length in milliseconds shared by all rings; the rings are offset by LIFE / RINGS = 800
     * ms.
     */
    private static final long LIFE = 2400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running = false;
    private long startTime;

    /**
     * Reposts itself; checking running first stops the loop if a run was already queued when the
     * view detached.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            invalidate();
            postDelayed(this, 40);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.login_btn));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dp2px(context, 2));
    }

    public void start() {
        // Guards against a second self-posting loop, which would double the redraw rate.
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) return;
        // Subtracting the stroke width keeps the outermost ring's stroke inside the view's bounds.
        float maxR = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        long t = SystemClock.uptimeMillis() - startTime;
        int color = paint.getColor();
        for (int i = 0; i < RINGS; i++) {
            // Phase in [0, 1): at t = 1000 ms, ring 0 gives 1000/2400 ≈ 0.42, ring 1 gives
            // 1800/2400 = 0.75, ring 2 gives (2600 % 2400)/2400 ≈ 0.08.
            float f = ((t + i * LIFE / RINGS) % LIFE) / (float) LIFE;
            // Alpha falls as the ring grows: f = 0.75 gives 63. setAlpha overwrites the alpha of
            // the paint colour, which is why the colour is saved before the loop and restored
            // after it.
            paint.setAlpha((int) ((1 - f) * 255));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, f * maxR, paint);
        }
        paint.setColor(color);
    }
}
