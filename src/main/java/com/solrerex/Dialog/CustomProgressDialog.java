package com.solrerex.Dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a turning progress, the message, and a bar that runs out over the given
 * seconds. Callers dismiss it.
 */
public class CustomProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg, int seconds) {
		int pad = DisplayUtils.dp2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		layout.setBackground(bg);
		layout.addView(new ProgressBar(context));
		if (msg != null && !msg.trim().isEmpty()) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, pad / 2, 0, pad / 2);
			layout.addView(tv);
		}
		final ProgressBar left = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		left.setMax(Math.max(1, seconds) * 1000);
		left.setProgress(left.getMax());
		layout.addView(left, new LinearLayout.LayoutParams(DisplayUtils.dp2px(context, 120), LinearLayout.LayoutParams.WRAP_CONTENT));
		final ValueAnimator runOut = ObjectAnimator.ofInt(left, "progress", left.getMax(), 0).setDuration(left.getMax());
		runOut.setInterpolator(new LinearInterpolator());

		Dialog dialog = new Dialog(context) {
			@Override
			protected void onStart() {
				super.onStart();
				runOut.start();
			}

			@Override
			protected void onStop() {
				runOut.cancel();
				super.onStop();
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(layout);
		return dialog;
	}
}
