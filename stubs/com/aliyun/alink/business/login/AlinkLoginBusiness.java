// Stand-in for the Alink SDK's login entry (com.aliyun.alink.business.login.AlinkLoginBusiness):
// holds the login adaptor the app hands over with init(context, adaptor) and answers isLogin, login,
// logout and the current user id through it.
package com.aliyun.alink.business.login;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.Environment;

public class AlinkLoginBusiness {
    private static final AlinkLoginBusiness INSTANCE = new AlinkLoginBusiness();
    private IAlinkLoginAdaptor adaptor;

    public static AlinkLoginBusiness getInstance() {
        return INSTANCE;
    }

    /** Registers the adaptor and initialises it (its init result is logged). */
    public void init(Context context, IAlinkLoginAdaptor adaptor) {
        this.adaptor = adaptor;
        IAlinkLoginCallback result = new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d("AlinkLogin", "adaptor ready");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("AlinkLogin", "adaptor init failed " + code + " " + message);
            }
        };
        adaptor.setInitResultCallback(result);
        adaptor.init(context, Environment.ONLINE, result);
    }

    public boolean isLogin() {
        return adaptor != null && adaptor.isLogin();
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        if (adaptor == null) {
            callback.onFailure(999, "no login adaptor");
        } else {
            adaptor.login(context, callback);
        }
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        if (adaptor == null) {
            callback.onFailure(999, "no login adaptor");
        } else {
            adaptor.logout(context, callback);
        }
    }

    /** The adaptor's user id, or null without an adaptor. */
    public String getUserID() {
        return adaptor == null ? null : adaptor.getUserID();
    }
}
