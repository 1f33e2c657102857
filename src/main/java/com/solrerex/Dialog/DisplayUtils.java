package com.solrerex.Dialog;

import android.content.Context;

/**
 * Converts sizes by the display's density.
 */
public class DisplayUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
