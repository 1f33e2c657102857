// Stand-in for the Alink SDK's login callback (com.aliyun.alink.business.login).
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
