/*
 * Adapts a login interface to Fog cloud accounts, keeping all session state in SharePreHelper
 * preferences. login reads the stored credentials, calls Fog, parses the reply with Gson into
 * FogRest and, on code 0, saves the token and client id, then fetches the profile on a background
 * thread. The getters read those keys back, and isLogin depends only on "foguserid". Every
 * preference access goes through getSPH, so mContext must first be set by login, init, register or
 * setContext; until then the getters return null and isLogin returns false.
 */
package com.solrerex.helper;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.Environment;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.google.gson.Gson;
import com.solrerex.bean.FogRest;
import com.solrerex.bean.child.Data;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;

public class FSLoginAdapterImpl implements IAlinkLoginAdaptor {
    private Context mContext;
    private String TAG = "---FS---";
    /**
     * login overwrites the username and password with the values stored under "foguser" and
     * "fogpsw", so the setters only affect register.
     */
    String mUserName = null;
    String mPassword = null;
    /**
     * Verification code, read only by register.
     */
    String vercode = null;
    Fog fog = new Fog();
    SharePreHelper sph;
    /**
     * Stored by setInitResultCallback and notified by init, either at once or after a one-second
     * delay.
     */
    IAlinkLoginCallback initCallback;

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getVercode() {
        return vercode;
    }

    public void setVercode(String vercode) {
        this.vercode = vercode;
    }

    @Override
    public void login(Context context, final IAlinkLoginCallback callback) {
        Log.d(TAG,"Login");

        mContext = context;
        // Creates sph from the context just stored, so the reads below cannot run on a missing
        // helper.
        getSPH();
        mUserName = sph.getData("foguser");
        mPassword = sph.getData("fogpsw");
        fog.login(mUserName, mPassword, "YOUR_FOG_APP_ID", new FogCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "login response received");
                Gson gson=new Gson();
                FogRest ft=gson.fromJson(s, FogRest.class);

                try {
                    // Only a code that passes ComHelper.checkPara leads to a success or failure
                    // report below.
                    if (ComHelper.checkPara(""+ft.getMeta().getCode())) {

                        if (ft.getMeta().getCode() == 0) {
                            if (callback!=null) {
                                // Saving before onSuccess makes isLogin and getUserID return the
                                // new client id as soon as the caller is notified; nickname and
                                // avatar arrive later from getUserInfo.
                                saveToken(ft.getData());
                                callback.onSuccess();
                            }
                        } else {
                            callback.onFailure(ft.getMeta().getCode(), ft.getMeta().getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading meta or saving the token, such as a reply
                    // without meta, is reported with the fixed unknown-error code and an empty
                    // message.
                    callback.onFailure(Constants._UNKONWCODE, "");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d(TAG,i+"   "+s);
                if (callback!=null) {
                    callback.onFailure(i, s);
                }
            }
        });
    }

    @Override
    public void logout(Context context, IAlinkLoginCallback callback) {
        Log.d(TAG,"logout");

        // Reports success without clearing any stored keys, so isLogin stays true after logout.
        if (callback!=null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getSessionID() {
        Log.d(TAG,"getSessionID");

        if (getSPH()) {
            // Returns the same stored client id as getUserID; the token saved under "fogtoken" is
            // not used here.
            return sph.getData("foguserid");
        }else{
            return null;
        }
    }

    @Override
    public String getUserID() {
        Log.d(TAG,"getUserID");
        String r=null;
        if (getSPH()) {
            Log.d(TAG, "获取到了 = "+sph.getData("foguserid"));
            r=sph.getData("foguserid");
        }else{
            r=null;
        }

        return r;
    }

    @Override
    public String getNickName() {
        Log.d(TAG,"getNickName");

        if (getSPH()) {
            return sph.getData("fognick");
        }else{
            return null;
        }
    }

    @Override
    public String getAvatarUrl() {
        Log.d(TAG,"getAvatarUrl");

        if (getSPH()) {
            return sph.getData("fogavatar");
        }else{
            return null;
        }
    }

    @Override
    public boolean isLogin() {
        Log.d("islogin---","isLogin");
        boolean r=true;
        if (getSPH()) {
            // The result depends only on whether a client id was saved; the token is not checked.
            if (ComHelper.checkPara(sph.getData("foguserid"))) {
                Log.d("islogin---", "获取到了 = true");
                r = true;
            } else {
                Log.d("islogin---", "没获取到");
                r = false;
            }
        }else{
            r = false;
        }
        return r;
    }

    @Override
    public void refreshSession(Context context, int i, IAlinkLoginCallback callback) {
        Log.d(TAG,"refreshSession");

        // Reports success without contacting Fog or changing the stored token.
        if (callback!=null) {
            callback.onSuccess();
        }
    }

    @Override
    public void setInitResultCallback(IAlinkLoginCallback callback) {
        Log.d(TAG,"setInitResultCallback");

        initCallback = callback;
    }

    @Override
    public String getAccountType() {
        Log.d(TAG,"getAccountType");

        return "kingdom";
    }

    public void init(Context context ,Environment env, final IAlinkLoginCallback callback) {

        mContext = context;

        // The caller's callback is notified before the stored init callback.
        callback.onSuccess();
        if (initCallback != null) {
            initCallback.onSuccess();
        } else {
            // The init callback may not be set yet; notify it after a short delay
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits one second so that setInitResultCallback can be called in the
                        // meantime.
                        Thread.sleep(1000);
                        initCallback.onSuccess();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Writes the token first because getUserInfo reads "fogtoken" back from preferences on its own
     * thread.
     */
    private void saveToken(Data data){
        if (getSPH()) {
            sph.addData("fogtoken", data.getToken());
            sph.addData("foguserid", data.getClientid());
            Log.d("islogin---","保存了"+data.getClientid());
            getUserInfo();
        }
    }

    /**
     * Builds a new SharePreHelper on every call and replaces sph; the return value tells callers
     * whether preference access is possible.
     */
    private boolean getSPH(){
        Log.d(TAG,"mContext == null ? "+(mContext==null));
        if (mContext!=null){
            sph = new SharePreHelper(mContext);
            return true;
        }
        return false;
    }

    private void getUserInfo(){
        if (getSPH()) {
            new Thread() {
                @Override
                public void run() {
                    // Skips the request when the token fails ComHelper.checkPara.
                    if (ComHelper.checkPara(sph.getData("fogtoken"))) {
                        fog.getUsrerInfo(sph.getData("fogtoken"), new FogCallBack() {
                            @Override
                            public void onSuccess(String s) {
                                Log.d(TAG, s);

                                Gson gson = new Gson();
                                FogRest ft = gson.fromJson(s, FogRest.class);
                                // Nickname, avatar and note are only written when the profile
                                // request succeeds; after a failure getNickName and getAvatarUrl
                                // keep returning any earlier values.
                                sph.addData("fognick", ft.getData().getNickname());
                                sph.addData("fogavatar", ft.getData().getAvatar());
                                sph.addData("fogsign", ft.getData().getNote());
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Log.d(TAG, i + "/" + s);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Uses mUserName and vercode as they are when this is called, so the username and verification
     * code must be set first. On success, the new token is saved in the same way as after login
     * and is then returned to fogCallBack. A response without meta fails with code 999, as in
     * login.
     */
    public void register(Context context, final FogCallBack fogCallBack){
        // Sets the context before the request because saveToken needs it to reach the preferences.
        mContext=context;
        fog.checkVerifyCode(mUserName,
                vercode,
                "YOUR_FOG_APP_ID",
                new FogCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        Gson gson=new Gson();
                        FogRest ft=gson.fromJson(s, FogRest.class);
                        if (ft.getMeta() != null) {
                            if (ft.getMeta().getCode() == 0) {
                                saveToken(ft.getData());
                                fogCallBack.onSuccess(ft.getData().getToken());
                            } else {
                                fogCallBack.onFailure(ft.getMeta().getCode(), ft.getMeta().getMessage());
                            }
                        }else{
                            fogCallBack.onFailure(Constants._UNKONWCODE, "");
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        fogCallBack.onFailure(i,s);
                    }
                });

    }

    /**
     * Lets callers enable the preference getters without calling login, init or register first.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

}
