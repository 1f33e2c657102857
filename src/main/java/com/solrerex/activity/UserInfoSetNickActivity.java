/*
 * Edits the user's nickname: the field is prefilled from the "usernickname" extra, and on submit
 * the trimmed text is sent to the Fog cloud with the stored token while a SuccessDialog is shown.
 * The Fog callbacks set the dialog's figure and post the outcome to LHandler. On success, three
 * seconds later the nickname is stored, a "bronick" broadcast is sent and the activity returns the
 * nickname to UserInfoActivity; on failure a generic toast is shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;
import io.fogcloud.sdk.fog.helper.UserInfoParam;

public class UserInfoSetNickActivity extends AppCompatActivity implements View.OnClickListener{
    private String TAG = "---UserInfoSetNickActivity---";
    private LinearLayout ui_nick_sub,app_bar_title_back;
    private TextView app_bar_title_tv;
    private EditText ui_nick;

    /**
     * Trimmed nickname of the latest submit; the delayed runnable stores and returns this value.
     */
    private String nickname;
    private Context mContext;

    /**
     * Created by openDailog before the request starts, so both Fog callbacks can call setFigure on
     * it.
     */
    SuccessDialog.Builder sb;
    private SharePreHelper sph;

    Handler LHandler = new Handler(){
        public void handleMessage(Message msg){
            // _SUCCESS means success. Any other value is the Fog error code from onFailure and shows
            // a generic message.
            if(msg.what == Constants._SUCCESS){
                // 延迟后保存昵称并发送广播，通知设备列表更新昵称
                Handler mHandler = new Handler();
                Runnable runnable =  new Runnable() {
                    @Override
                    public void run() {
                        // 存储到工具类
                        sph.addData("fognick",nickname);
                        sendDevListBroadcast();
                        // 返回到 用户信息页面
                        Intent intent = new Intent();
                        intent.putExtra("nickname",nickname);
                        // _UI_NICK is the result code UserInfoActivity checks for together with
                        // its request code _UI_NICK.
                        setResult(Constants._UI_NICK,intent);
                        finish();
                    }
                };
                // The result is stored and returned 3000 ms after success, not at once.
                mHandler.postDelayed(runnable,3000L);
            }else{
                JDhelper._TOAST(mContext,JDhelper.getStringRes(mContext,R.string._UNKNOW_MESSAGE));
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_setnick_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        initView();

    }
    private void initView(){
        ui_nick = (EditText)findViewById(R.id.ui_nick);
        ui_nick_sub = (LinearLayout)findViewById(R.id.ui_nick_sub);
        ui_nick_sub.setOnClickListener(this);
        app_bar_title_back = (LinearLayout)findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);

        app_bar_title_tv = (TextView)findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext,R.string.set_edit_nickname));

        ui_nick.setText(getIntent().getStringExtra("usernickname"));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.app_bar_title_back:
                finish();
                break;
            case R.id.ui_nick_sub:

                updateUserNick();
                break;
        }
    }

    private void updateUserNick(){
        // Trimming turns a spaces-only entry into an empty string before ComHelper.checkPara
        // checks it with the token.
        nickname = ui_nick.getText().toString().trim();
        String token = sph.getData("fogtoken");
        if(ComHelper.checkPara(nickname,token)){
            // 启动等待对话框
            openDailog();
            Fog fog = new Fog();
            UserInfoParam uip = new UserInfoParam();
            uip.nickname = nickname;
            fog.setUserInfo(uip, new FogCallBack() {
                @Override
                public void onSuccess(String res) {
                    Log.d(TAG,res);
                    sb.setFigure(true);
                    // 发送完成通知
                    send2handler(Constants._SUCCESS,"");
                }

                @Override
                public void onFailure(int code, String message) {
                    sb.setFigure(false);
                    // The Fog error code becomes the message's what, and LHandler turns it into
                    // the generic toast.
                    send2handler(code,"");
                }
            },token);
        }else{
            // A rejected nickname or missing token shows this message and sends nothing.
            JDhelper._TOAST(mContext,JDhelper.getStringRes(mContext,R.string._VERCODE_EMPTY));
        }
    }
    private void openDailog(){
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }

    private void send2handler(int what,String message){
        Message msg = new Message();
        msg.what = what;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }
    private void sendDevListBroadcast(){
        // Only "bronick" is sent here, telling listeners to read the nickname just saved under
        // fognick.
        Intent mIntent = new Intent();
        mIntent.setAction("bronick");
        sendBroadcast(mIntent);
    }
}
