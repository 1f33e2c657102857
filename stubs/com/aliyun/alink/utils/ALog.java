// Stand-in for the Alink SDK's log helper (com.aliyun.alink.utils.ALog): writes to android.util.Log.
package com.aliyun.alink.utils;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
