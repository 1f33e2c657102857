/*
 * Runs one screen that switches between a login form and a registration form; login_ly's tag (true
 * for login) tells toLogin which form to submit. Login checks the network, the input and the
 * account format, stores the name and password in SharePreHelper and calls AlinkLoginBusiness.
 * Registration registers through FSLoginAdapterImpl, sets the password through Fog with the
 * returned token, then logs in via doLogin. A verification-code request starts a 60-second
 * countdown on a worker thread. Each callback and each countdown tick posts a code to LHandler
 * through send2handler; on success, LHandler sends three broadcasts and closes the page after
 * three seconds.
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
import android.widget.Toast;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.FSLoginAdapterImpl;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---login---";

    private EditText username_id, password_id, rg_username_id, rg_vercode_id, rg_password_id;

    private LinearLayout fogetpsw_ly, login_item_ly, register_item_ly, login_ly;

    private TextView login_item, register_item, getvercide_tv;

    private SharePreHelper sph;

    private FSLoginAdapterImpl oali;
    /**
     * Fog client used to request verification codes and to set the password after registration.
     */
    Fog fog;

    private Context mContext;
    /**
     * Hold the values last read from whichever form was submitted. setPassword and doLogin rely on
     * the username and password left here by the registration branch.
     */
    private String username, password, vercode;

    //Dialog辅助类
    SuccessDialog.Builder sb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fog = new Fog();
        mContext = this;
        setContentView(R.layout.login_activity);
        oali = new FSLoginAdapterImpl();
        sph = new SharePreHelper(this);
        // Values saved by an earlier login or registration. initView prefills them into the login
        // form when they are not empty.
        username = sph.getData("foguser");
        password = sph.getData("fogpsw");

        initView();
    }

    private void initView() {
        username_id = (EditText) findViewById(R.id.username_id);
        password_id = (EditText) findViewById(R.id.password_id);

        rg_username_id = (EditText) findViewById(R.id.rg_username_id);
        rg_vercode_id = (EditText) findViewById(R.id.rg_vercode_id);
        rg_password_id = (EditText) findViewById(R.id.rg_password_id);

        fogetpsw_ly = (LinearLayout) findViewById(R.id.fogetpsw_ly);
        fogetpsw_ly.setOnClickListener(this);
        login_ly = (LinearLayout) findViewById(R.id.login_ly);
        login_ly.setOnClickListener(this);
        // Tag true means the login form is showing. loginRegChange flips it and toLogin casts it
        // to boolean, so it must be set before any click.
        login_ly.setTag(true);

        login_item = (TextView) findViewById(R.id.login_item);
        login_item.setOnClickListener(this);
        register_item = (TextView) findViewById(R.id.register_item);
        register_item.setOnClickListener(this);
        getvercide_tv = (TextView) findViewById(R.id.getvercide_tv);
        getvercide_tv.setOnClickListener(this);
        // Tag true allows a new code request. getVerCode clears it, and either the end of the
        // countdown or a failed request sets it back.
        getvercide_tv.setTag(true);

        register_item_ly = (LinearLayout) findViewById(R.id.register_item_ly);
        login_item_ly = (LinearLayout) findViewById(R.id.login_item_ly);

        if (ComHelper.checkPara(username)) {
            username_id.setText(username);
        }
        if (ComHelper.checkPara(password)) {
            password_id.setText(password);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_item:
                loginRegChange(true);
                break;
            case R.id.register_item:
                loginRegChange(false);
                break;
            case R.id.fogetpsw_ly:
                toForgetPasswordPage();
                break;
            case R.id.getvercide_tv:
                getVerCode();
                break;
            case R.id.login_ly:
                toLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 登录注册界面切换
     *
     * @param isLogin true 显示登录，false 显示注册
     */
    private void loginRegChange(boolean isLogin) {
        if (isLogin) {
            login_item.setTextColor(JDhelper.getColorRes(mContext, R.color.white));
            register_item.setTextColor(JDhelper.getColorRes(mContext, R.color.login_txt));
            login_item_ly.setVisibility(View.VISIBLE);
            register_item_ly.setVisibility(View.GONE);
            // Carries a non-empty registration name over to the login form; the other branch
            // copies the login name the other way, so switching tabs keeps the typed account.
            if (ComHelper.checkPara(rg_username_id.getText().toString().trim())) {
                username_id.setText(rg_username_id.getText().toString().trim());
            }
            login_ly.setTag(true);
        } else {
            login_item.setTextColor(JDhelper.getColorRes(mContext, R.color.login_txt));
            register_item.setTextColor(JDhelper.getColorRes(mContext, R.color.white));
            login_item_ly.setVisibility(View.GONE);
            register_item_ly.setVisibility(View.VISIBLE);
            if (ComHelper.checkPara(username_id.getText().toString().trim())) {
                rg_username_id.setText(username_id.getText().toString().trim());
            }
            login_ly.setTag(false);
        }
    }

    /**
     * 进入忘记密码页面
     */
    private void toForgetPasswordPage() {

        Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
        if (ComHelper.checkPara(username_id.getText().toString().trim())) {
            // The username extra is added only when the login name field is not empty.
            intent.putExtra("username", username_id.getText().toString().trim());
        }
        startActivity(intent);
    }

    /**
     * 登录
     */
    private void toLogin() {
        if (JDhelper.isNetworkConnected(mContext)) {
            if ((boolean) login_ly.getTag()) {
                Log.d(TAG, "login");
                username = username_id.getText().toString().trim();
                password = password_id.getText().toString().trim();
                // When a session already exists, the click does nothing and shows no dialog or
                // message.
                if (!AlinkLoginBusiness.getInstance().isLogin()) {
                    if (ComHelper.checkPara(username, password)) {
                        // Accepts a name that JDhelper judges to be a mobile number or an email;
                        // anything else gets the _USER_TYPE toast before any dialog opens.
                        if (JDhelper.isMobile(username) || JDhelper.isEmail(username)) {
                            openDailog();
                            // Credentials are stored before the login result is known, so a failed
                            // attempt still prefills them next time.
                            sph.addData("foguser", username);
                            sph.addData("fogpsw", password);

                            AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    sb.setFigure(true);
                                    Log.d(TAG, "success");
                                    send2handler(Constants._SUCCESS, "");
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    sb.setFigure(false);
                                    // The SDK's error code becomes the message code, which
                                    // LHandler's default branch turns into a toast through
                                    // getMsgByCode.
                                    send2handler(i, "");
                                }
                            });
                        } else {
                            JDhelper._TOAST(mContext, JDhelper.getStringRes(mContext, R.string._USER_TYPE));
                        }
                    } else {
                        JDhelper._TOAST(mContext, JDhelper.getStringRes(mContext, R.string._USER_PSW_EMPTY));
                    }

                }
            } else {
                username = rg_username_id.getText().toString().trim();
                vercode = rg_vercode_id.getText().toString().trim();
                password = rg_password_id.getText().toString().trim();
                // All three registration fields must pass checkPara; if any of them fails, only
                // the _VERCODE_EMPTY toast is shown.
                if (ComHelper.checkPara(username, vercode, password)) {
                    openDailog();
                    oali.setmUserName(username);
                    oali.setVercode(vercode);
                    oali.register(this, new FogCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            // The string returned by registration is passed on as the token for
                            // resetPassword.
                            setPassword(s);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            sb.setFigure(false);
                            send2handler(i, "");
                        }
                    });
                } else {
                    JDhelper._TOAST(mContext, JDhelper.getStringRes(mContext, R.string._VERCODE_EMPTY));
                }
            }
        } else {
            Toast.makeText(mContext, JDhelper.getStringRes(mContext, R.string.NOWIFI), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last step of registration: stores the new credentials and logs in. On failure it sends
     * _TOLOGIN, which shows the login form with the registration name copied into it.
     */
    private void doLogin() {
        sph.addData("foguser", username);
        sph.addData("fogpsw", password);
        AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                sb.setFigure(true);
                Log.d(TAG, "success");
                send2handler(Constants._SUCCESS, "");
            }

            @Override
            public void onFailure(int i, String s) {
                sb.setFigure(false);
                send2handler(Constants._TOLOGIN, "");
            }
        });
    }

    /**
     * 打开对话框 for 用户登录
     */
    private void openDailog() {
        // Each call makes a new builder, so the sb that callbacks use belongs to the latest
        // dialog.
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }

    /**
     * 设置密码
     *
     * @param token
     */
    private void setPassword(String token) {
        // Sets the password typed in the registration form and passes the registration token.
        // Success chains into doLogin, and failure shows the error code as a toast.
        fog.resetPassword(password, new FogCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "success");
                doLogin();
            }

            @Override
            public void onFailure(int i, String s) {
                sb.setFigure(false);
                send2handler(i, "");
            }
        }, token);
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        username = rg_username_id.getText().toString().trim();
        if (ComHelper.checkPara(username)) {

            if (JDhelper.isMobile(username) || JDhelper.isEmail(username)) {
                // Ignores taps while a request or a countdown is running.
                if ((boolean) getvercide_tv.getTag()) {
                    getvercide_tv.setTag(false);
                    openDailog();
                    fog.getVerifyCode(username, "YOUR_FOG_APP_ID", new FogCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            sb.setFigure(true);
                            Log.d(TAG, "success");
                            setButtonCount();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            sb.setFigure(false);
                            getvercide_tv.setTag(true);
                            send2handler(i, "");
                        }
                    });
                }
            } else {
                JDhelper._TOAST(mContext, JDhelper.getStringRes(mContext, R.string._USER_TYPE));
            }
        } else {
            JDhelper._TOAST(mContext, JDhelper.getStringRes(mContext, R.string._USER_EMPTY));
        }
    }

    /**
     * 设置按钮倒计时显示
     */
    private void setButtonCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts i from 59 down to 0, sixty passes one second apart. The label reads (59)
                // after the first second and (1) after 59 seconds; at 0 it goes back to the plain
                // text and the button is enabled again.
                for (int i = 59; i + 1 > 0; i--) {
                    try {
                        Thread.sleep(1000);
                        if (i != 0) {
                            // The view text is changed through LHandler rather than directly from
                            // this worker thread.
                            send2handler(Constants._UPDATE_BTN, JDhelper.getStringRes(mContext, R.string.getvercode) + "(" + i + ")");
                        } else {
                            send2handler(Constants._UPDATE_BTN, JDhelper.getStringRes(mContext, R.string.getvercode));
                            getvercide_tv.setTag(true);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    Handler LHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants._SUCCESS:
                    // Sends the broadcasts and closes the page three seconds after a successful
                    // login.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendDevListBroadcast();
                            finish();
                        }
                    }, 3000L);
                    break;
                case Constants._UPDATE_BTN:
                    updateButtonTxt(msg.obj.toString());
                    break;
                case Constants._TOLOGIN:
                    loginRegChange(true);
                    break;
                default:
                    // Any other code, including SDK error codes, is shown as a toast whose text
                    // getMsgByCode looks up.
                    JDhelper._TOAST(mContext, JDhelper.getMsgByCode(msg.what));
                    break;
            }

        }
    };

    /**
     * 存入信息并处理
     *
     * @param code
     * @param message
     */
    private void send2handler(int code, String message) {

        // Posting through LHandler moves callback and countdown results onto the thread LHandler
        // was created on, which for this activity is the main thread.
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;

        LHandler.sendMessage(msg);
    }

    /**
     * 更新按钮
     *
     * @param msg
     */
    private void updateButtonTxt(String msg) {
        getvercide_tv.setText(msg);
    }

    /**
     * 发送广播，更新设备变化
     */
    private void sendDevListBroadcast() {
        // Sends three separate broadcasts, bronick, brodevlist and broavatar, so receivers
        // registered for any of these actions learn that a login has completed.
        Intent mIntent = new Intent();
        mIntent.setAction("bronick");
        sendBroadcast(mIntent);

        mIntent = new Intent("brodevlist");
        sendBroadcast(mIntent);

        mIntent = new Intent("broavatar");
        sendBroadcast(mIntent);
    }

}
