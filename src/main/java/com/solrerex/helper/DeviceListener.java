/*
 * Push listener that logs every pushed command message under a fixed tag; filter returns true for
 * all input.
 */
package com.solrerex.helper;

import android.util.Log;

import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

/**
 * 服务端推送监听
 */
public class DeviceListener implements IOnPushListener{

  @Override
  public void onCommand(String message) {
    Log.d("---listerner---",message);
  }

  @Override
  public boolean filter(String s) {
    return true;
  }
}
