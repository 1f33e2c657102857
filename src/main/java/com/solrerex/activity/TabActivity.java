/*
 * Hosts RadioFragment in the frame_content container and turns the back key into a
 * press-twice-to-exit gesture. onCreate sets the layout and then replaces the container's content
 * with a new fragment. onKeyDown consumes every back press and passes it to ExitApp. ExitApp
 * compares the time against the last press stored in exitTime.
 */
package com.solrerex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.solrerex.R;
import com.solrerex.fragment.RadioFragment;

public class TabActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---tab---";

    private Context context;
    private RadioFragment mRadioFragment;

    /**
     * Only counts back presses for the log line.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);

        setCurrentFragment();
    }


    //绑定fragment到activity的id:frame_content
    private void setCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is built with the "tips" string resource as its argument.
        mRadioFragment = RadioFragment.newInstance(getString(R.string.tips));
        transaction.replace(R.id.frame_content, mRadioFragment).commit();
    }


    private void initView() {
    }

    private void initToolbar() {
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Starts at 0, so the first press is always more than 2000 ms after it and shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown" + count++);
            ExitApp();
            return true;
        }

        // The back key is consumed above; every other key returns false, which leaves the default
        // handling to run as well.
        return false;
    }


    //在2秒内按下返回键，就会退出程序
    private void ExitApp() {
        // E.g. a first press at t sets exitTime to t; a press at t + 1500 gives 1500, which is not
        // over 2000, so the screen finishes; a press at t + 2500 shows the toast again and resets
        // exitTime.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
