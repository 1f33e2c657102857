package com.solrerex;

import android.app.Application;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.solrerex.helper.DeviceListener;
import com.solrerex.helper.FSLoginAdapterImpl;

/**
 * 程序入口：把账号适配器交给阿里登录，并注册服务端推送监听
 */
public class SolrerexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AlinkLoginBusiness.getInstance().init(this, new FSLoginAdapterImpl());
        EventDispatcher.getInstance().registerOnPushListener(new DeviceListener(), true);
    }
}
