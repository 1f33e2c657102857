/*
 * Draws the result mark for the success dialog. The arc catches up with the setProgress target two
 * percent per frame. Once the arc is full, each frame draws either a check mark or the same cross
 * as the error view, chosen by the current setFigure value. Frames are rescheduled every 10 ms
 * while the second stroke's length is at most maxLineIncrement.
 */
package com.solrerex.Dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrerex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawSuccessView extends View {
	
	private boolean isSuccess = false;
	
	private int mProgress = 0;
	Paint paint;
	RectF rectF;
	int radius;
	int center;
	int checkStartX;
	int line1StartX;
	int line2StartX;
	int lineStartY;
	int fast = 3;
	// 当前进度
	private int progress = 0;
	private int line1X = 0;
	private int line1Y = 0;
	private int line2X = 0;
	private int line2Y = 0;
	int step = 2;
	private int lineThick = 4;
	float totalWidth;
	int maxLineIncrement;

	/**
	 * Set once the check's second stroke has copied the first stroke's end, so it starts where the
	 * first one stopped instead of at zero.
	 */
	boolean secLineInited = false;
	
	public DrawSuccessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Pattern p = Pattern.compile("^\\d+");
		Matcher m = p.matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
		if(m.find()){
			totalWidth = Float.valueOf(m.group());
		}
		totalWidth = DisplayUtils.dp2px(context, totalWidth);
		maxLineIncrement = (int) (totalWidth *2 / 5);
		init();
	}

	public DrawSuccessView(Context context) {
		super(context);
		init();
	}

	public DrawSuccessView(Context context, AttributeSet attrs, int defStyle) {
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
		radius = (int) (totalWidth / 2) - lineThick;
		
		checkStartX = (int) (center - totalWidth /5);
		
		line1StartX = (int) (center + totalWidth /5);
		lineStartY = (int) (center - totalWidth /5);
		line2StartX = (int) (center - totalWidth /5);
		
		rectF = new RectF(center - radius, center - radius, center + radius, center + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(progress < 100 && progress <= mProgress)
			progress += step;
		canvas.drawArc(rectF, 235, -360 * progress / 100, false, paint);
		
		if(progress >= 100){ //圈圈画满后再画勾或叉
			if(isSuccess){
				// With a 200 px width, radius / 3 is 32; at 5 px per frame the first stroke stops
				// at 35, running from (60,100) to (95,135).
				if(line1X < radius / 3){
					line1X += step + fast;
					line1Y += step + fast;
				}
				canvas.drawLine(checkStartX, center, checkStartX + line1X ,  center + line1Y, paint);
				
				if(line1X >= radius / 3){ //对勾
					if(!secLineInited){
						line2X = line1X;
						line2Y = line1Y;
						secLineInited = true;
					}
					line2X += step + fast;
					line2Y -= step + fast;
					// Starts half a stroke width left of the first stroke's end so the two join;
					// line2Y falls, so this stroke goes up and right. In the 200 px case it runs
					// until line2X passes 80, ending near (145,85).
					canvas.drawLine(checkStartX + line1X -  lineThick / 2 , center + line1Y, checkStartX + line2X , center + line2Y, paint);
				}
				
			}
			else {
				if(line1X < maxLineIncrement){ //画线停在这儿
					line1X += step + fast;
					line1Y += step + fast;
				}
				canvas.drawLine(line1StartX, lineStartY, line1StartX - line1X ,  lineStartY + line1Y, paint);
				if(line1X >= maxLineIncrement){
					line2X += step + fast;
					line2Y += step + fast;
					canvas.drawLine(line2StartX, lineStartY, line2StartX + line2X , lineStartY + line2Y, paint);
				}
			
			}//if isSuccess
		}
		
		// Uses <=, so drawing stops once line2X goes past the limit; the same test ends both the
		// check and the cross.
		if(line2X <= maxLineIncrement)
			postInvalidateDelayed(10);
		
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}
	
	public void setFigure(boolean isSuccess){
		this.isSuccess  = isSuccess;
	}
	

}
