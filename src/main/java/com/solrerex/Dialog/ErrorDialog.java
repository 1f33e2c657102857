/*
 * Builds a centered dialog holding the animated error view and lets the caller push the progress
 * that the view's arc catches up with.
 */
package com.solrerex.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solrerex.R;

public class ErrorDialog extends Dialog {

	public ErrorDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		View layout;
		

		public Builder(Context context) {
			this.context = context;
		}


		public ErrorDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ErrorDialog dialog = new ErrorDialog(context, R.style.Dialog);

			// Kept in a field because setPercent looks the view up in it, so setPercent works only
			// after create.
			layout = inflater.inflate(R.layout.err_view_circle, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Only the gravity changes; the attributes read above are written back as they are.
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setAttributes(lp);

			return dialog;
		}



		public void setPercent(int progress) {
			DrawErrorView ds = (DrawErrorView) layout.findViewById(R.id.drawerrid);
			ds.setProgress(progress); // 设置进度
		}

	}
}
