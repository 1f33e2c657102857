/*
 * Resets an account password through the Fog cloud SDK. The user enters a mobile number or email,
 * requests a verification code, then submits code and new password. resetPassword passes user and
 * code to FSLoginAdapterImpl.register, whose success token setPassword hands to fog.resetPassword
 * together with the stored password. Every outcome is posted to LHandler: _SUCCESS opens
 * TabActivity after a delay, _UPDATE_BTN rewrites the code button during a 60-second countdown,
 * and any other code shows a toast from JDhelper.getMsgByCode. A Boolean tag on the code button
 * keeps a second code request from starting while one is pending or counting down.
 */
package com.solrerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.FSLoginAdapterImpl;
import com.solrerex.helper.JDhelper;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---forget---";
    private TextView fg_resetpassword,fg_getvercode;
    private EditText fg_user_et,fg_password,fg_vercode;
    private Context mContext;
    /**
     * password is kept in a field because setPassword reads it later, inside the register
     * callback.
     */
    private String username,password;
    Fog fog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpsw_activity);
        mContext = this;
        username = getIntent().getStringExtra("username");
        initView();
        fog = new Fog();

    }

    private void initView(){
        fg_user_et = (EditText) findViewById(R.id.fg_user_et);
        if(ComHelper.checkPara(username))
            fg_user_et.setText(username);
        fg_vercode = (EditText) findViewById(R.id.fg_vercode);
        fg_password = (EditText) findViewById(R.id.fg_password);
        fg_getvercode = (TextView) findViewById(R.id.fg_getvercode);
        fg_getvercode.setOnClickListener(this);
        // getVerCode casts and unboxes this tag, so it must hold a Boolean before the first click.
        fg_getvercode.setTag(true);
        fg_resetpassword = (TextView) findViewById(R.id.fg_resetpassword);
        fg_resetpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fg_getvercode:
                getVerCode();
                break;
            case R.id.fg_resetpassword:
                resetPassword();
                break;
        }
    }

    /**
     * Checks in order: non-empty, then mobile or email format, then the tag gate; each failed
     * check shows its own toast except the gate, which ignores the tap silently.
     */
    private void getVerCode(){
        username = fg_user_et.getText().toString().trim();
        if(ComHelper.checkPara(username)){
            if(JDhelper.isMobile(username)
                    ||JDhelper.isEmail(username)){
                //验证码
                if((Boolean)fg_getvercode.getTag()){
                    // Closing the gate before the request means extra taps while waiting are
                    // ignored.
                    fg_getvercode.setTag(false);
                    openDailog();
                    fog.getVerifyCode(username, "YOUR_FOG_APP_ID", new FogCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            sb.setFigure(true);
                            Log.d(TAG, "success");
                            // On success the gate stays closed and reopens only when the countdown
                            // ends.
                            setButtonCount();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            sb.setFigure(false);
                            fg_getvercode.setTag(true);
                            // The handler treats every code that is not _SUCCESS or _UPDATE_BTN as an error and
                            // shows a toast. An SDK error code of 0 or 2 would be taken for
                            // success or a countdown tick.
                            send2handler(i,"");
                        }
                    });

                }
            }else{
                JDhelper._TOAST(mContext,JDhelper.getStringRes(mContext,R.string._USER_TYPE));
            }

        }else{
            JDhelper._TOAST(mContext,JDhelper.getStringRes(mContext,R.string._USER_EMPTY));
        }
    }


    /**
     * Needs a non-empty username and code and password accepted by ComHelper.checkPara; then a
     * two-step chain runs, register for a token and setPassword with it, with one dialog spanning
     * both.
     */
    private void resetPassword(){
        username = fg_user_et.getText().toString().trim();
        if(ComHelper.checkPara(username)){
            String vercode = fg_vercode.getText().toString().trim();
            password = fg_password.getText().toString().trim();
            if(ComHelper.checkPara(vercode,password)){
                FSLoginAdapterImpl oali = new FSLoginAdapterImpl();
                openDailog();
                oali.setmUserName(username);
                oali.setVercode(vercode);
                oali.register(ForgetPasswordActivity.this, new FogCallBack() {

                    @Override
                    public void onSuccess(String token) {
                        // The dialog stays open until setPassword's callback reports the final
                        // outcome.
                        setPassword(token);
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        sb.setFigure(false);
                        // Failures share the error toast path in LHandler, keyed by the SDK code.
                        send2handler(code,"");
                    }
                });


            }else{
                JDhelper._TOAST(mContext,JDhelper.getStringRes(mContext,R.string._VERCODE_EMPTY));
            }

        }else{
            JDhelper._TOAST(mContext,JDhelper.getStringRes(mContext,R.string._USER_EMPTY));
        }
    }
    SuccessDialog.Builder sb;
    private void openDailog(){
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }
    private void send2handler(int code,String message){
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }
    /**
     * Created during activity construction on the main thread, so messages from the countdown
     * thread and SDK callbacks are handled where views may be changed.
     */
    Handler LHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // _SUCCESS means the reset succeeded. The move to TabActivity is put off by 1800 ms so the
            // success dialog stays visible.
            if(msg.what == Constants._SUCCESS){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext,TabActivity.class);
                        startActivity(intent);
                    }
                },1800);

            }else if(msg.what == Constants._UPDATE_BTN){
                updateButtonTxt(msg.obj.toString());
            }else{
                JDhelper._TOAST(mContext,JDhelper.getMsgByCode(msg.what));
            }
        }
    };



    /**
     * Runs a 60-tick countdown on a separate thread, pushing text through LHandler. Each tick
     * sleeps 1 s first: after 1 s the button shows "(59)", after 59 s "(1)", and after 60 s the
     * plain label returns.
     */
    private void setButtonCount(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // i+1>0 is i>=0, so i runs 59 down to 0, 60 iterations.
                for(int i=59;i+1>0;i--){
                    try {
                        //指定西线程停止了多长时间(ms)
                        Thread.sleep(1000);
                        if(i!=0){
                            send2handler(Constants._UPDATE_BTN,JDhelper.getStringRes(mContext,R.string.getvercode)+"("+i+")");
                        }else{
                            send2handler(Constants._UPDATE_BTN,JDhelper.getStringRes(mContext,R.string.getvercode));
                            // Requesting a code is turned back on here, or at once when the request fails.
                            fg_getvercode.setTag(true);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    private void updateButtonTxt(String text){
                fg_getvercode.setText(text);
    }
    /**
     * Uses the password captured in resetPassword and the token from register; success posts
     * _SUCCESS, failure posts the SDK code for a toast.
     */
    private void setPassword(String token){
        fog.resetPassword(password,new FogCallBack() {

            @Override
            public void onSuccess(String message) {
                sb.setFigure(true);

                Log.d(TAG, "success");
                send2handler(Constants._SUCCESS,"");
            }

            @Override
            public void onFailure(int code, String message) {
                sb.setFigure(false);
                send2handler(code,"");
            }
        },token);
    }

}
