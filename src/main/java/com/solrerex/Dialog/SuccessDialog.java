/*
 * Builds a centered dialog holding the success view and starts a background thread that raises its
 * progress one step every _CIRCLE_TIME milliseconds. When the count reaches 100, or setFigure has
 * been called, the thread fills the arc, passes the result to the view, waits CIRCLR_DELAY and
 * dismisses the dialog. The flags are volatile because setFigure runs on a different thread from
 * the loop that reads them.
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

public class SuccessDialog extends Dialog {

	public SuccessDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		DrawSuccessView ds;
		SuccessDialog mDialog;
		View layout;
		int _CIRCLE_TIME = 38; // 每一步进度的间隔毫秒
		volatile boolean mIsSuccess = false; 
		volatile boolean _DISMISS = false; //调用setFigure后直接跑满，显示结果，停住之后消失
		public static final int INTENT_DELAY = 3000;
		private static final int CIRCLR_DELAY = 2500; //跑到100的时候 停住时间
		

		public Builder(Context context) {
			this.context = context;
		}


		public SuccessDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			SuccessDialog dialog = new SuccessDialog(context, R.style.Dialog);

			layout = inflater.inflate(R.layout.success_view_circle, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setAttributes(lp);

			ds = (DrawSuccessView) layout.findViewById(R.id.drawsuccessid); 
			init();
			
			mDialog = dialog;
			return dialog;
		}

		private void init(){
			new Thread((new Runnable() { // 模拟圆饼进度条 
				
				@Override
				public void run() {
					// With the default 38 ms step, 101 steps take about 3.8 s; without setFigure
					// the result stays false, so the view draws the cross.
					for(int i = 0; i < 100 + 1; i ++){
						try {
							setPercent(i);
							Thread.sleep(_CIRCLE_TIME);
							if(i == 100 || _DISMISS){
								ds.setFigure(mIsSuccess);
								// Setting i to 100 ends the loop after this pass.
								i = 100;
								setPercent(i);
								Thread.sleep(CIRCLR_DELAY);
								mDialog.dismiss();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			})).start();
		}
		
		public void setPercent(int progress) {
			ds.setProgress(progress);
		}
		
		/*
		 * 设置结果：圈圈直接跑满并显示成功或者失败，CIRCLR_DELAY 之后 dismiss dialog。
		 */
		public void setFigure(boolean isSuccess){
			mIsSuccess = isSuccess;
			_DISMISS = true;
		}
		
		public void setCircleDelay(int delaytime){
			// Zero or negative values are ignored; the running loop reads the new value on its
			// next sleep.
			if (delaytime > 0){
				_CIRCLE_TIME = delaytime;
			}
		}
		

	}
}
