/*
 * Shows the about screen: sets the toolbar title from a string resource and closes the activity
 * when the back area is pressed.
 */
package com.solrerex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerex.R;
import com.solrerex.helper.JDhelper;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener{

    private String TAG = "---";
    private LinearLayout app_bar_title_back;

	private TextView app_bar_title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus_activity);
        initView();
    }

    private void initView(){
        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
       
		app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(this, R.string.set_about));
    }
    
    @Override
	public void onClick(View v) {
		// Only the back area is registered with this listener, so any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.app_bar_title_back:
			finish();
			break;

		default:
			break;
		}
	}
    
}
