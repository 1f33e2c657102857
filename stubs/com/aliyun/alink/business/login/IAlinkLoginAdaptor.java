// Stand-in for the Alink SDK's login adaptor (com.aliyun.alink.business.login): the app's own
// account system (FSLoginAdapterImpl) plugged into the Alink login; getUserID names the user whose
// devices the Alink cloud stand-in answers for.
package com.aliyun.alink.business.login;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.Environment;

public interface IAlinkLoginAdaptor {
    void init(Context context, Environment env, IAlinkLoginCallback callback);

    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    void refreshSession(Context context, int reason, IAlinkLoginCallback callback);

    void setInitResultCallback(IAlinkLoginCallback callback);

    String getAccountType();
}
