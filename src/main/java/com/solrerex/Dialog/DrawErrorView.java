/*
 * Draws an error cross inside a circle for the error dialog. The arc catches up with the target
 * set by setProgress at two percent per frame; once the arc is full, the first stroke grows, then
 * the second. Each onDraw reschedules itself every 6 ms until the second stroke reaches its
 * length, so setProgress only moves the target and the running redraw loop picks it up.
 */
package com.solrerex.Dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.solrerex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Animated error mark: a circle arc sweeps to full, then two diagonal strokes are drawn one after
 * the other. Only the two-argument constructor takes its size from layout_width; the others draw
 * at size 0.
 */
public class DrawErrorView extends View {
	
	private int mProgress = 0;
	
	Paint paint;
	RectF rectF;
	int radius;
	int center;
	int line1StartX;
	int line2StartX;
	int lineStartY;
	int fast = 3;
	
	private int progress = 0;
	private int line1X = 0;
	private int line1Y = 0;
	private int line2X = 0;
	private int line2Y = 0;
	int step = 2;
	private int lineThick = 4;
	float totalWidth;
	int maxLineIncrement;

	
	public DrawErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Pattern p = Pattern.compile("^\\d+");
		// Only the leading digits of the layout width are used, so 120dp gives 120 before
		// conversion to pixels; if the value has no leading digits the size stays 0.
		Matcher m = p.matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
		if(m.find()){
			totalWidth = Float.valueOf(m.group());
		}
		totalWidth = DisplayUtils.dp2px(context, totalWidth);
		maxLineIncrement = (int) (totalWidth *2 / 5);
		init();
	}

	public DrawErrorView(Context context) {
		super(context);
		init();
	}

	public DrawErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	void init(){
		paint = new Paint();

		paint.setColor(getResources().getColor(R.color.login_btn));
		paint.setStrokeWidth(lineThick);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	
		center = (int) (totalWidth / 2);
		// The stroke width is taken off the radius so the stroke stays inside the view. With a 200
		// px width: center 100, radius 96, strokes start at x 140 and 60 with y 60, and each runs
		// 80 px, meeting as a symmetric cross.
		radius = (int) (totalWidth / 2) - lineThick;

		line1StartX = (int) (center + totalWidth /5);
		lineStartY = (int) (center - totalWidth /5);
		line2StartX = (int) (center - totalWidth /5);
		
		rectF = new RectF(center - radius, center - radius, center + radius, center + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stops at exactly 100, since it starts at 0 and steps by 2; the sweep is negative, so the
		// arc runs counterclockwise from 235 degrees, e.g. 50 percent gives a sweep of -180.
		if(progress < 100 && progress <= mProgress)
			progress += step;
		canvas.drawArc(rectF, 235, -360 * progress / 100, false, paint);
		if(progress >= 100){
			if(line1X < maxLineIncrement){
				line1X += step + fast;
				line1Y += step + fast;
			}
			canvas.drawLine(line1StartX, lineStartY, line1StartX - line1X ,  lineStartY + line1Y, paint);
			if(line1X >= maxLineIncrement){
				line2X += step + fast;
				line2Y += step + fast;
				canvas.drawLine(line2StartX, lineStartY, line2StartX + line2X , lineStartY + line2Y, paint);
				Log.d("---canvas---", line2StartX+"/"+lineStartY+"/"+(line2StartX + line2X)+"/"+(lineStartY + line2Y));
			}
		
		}
		
		if(line2X < maxLineIncrement)
			postInvalidateDelayed(6);
		
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}
	
	
	

}
