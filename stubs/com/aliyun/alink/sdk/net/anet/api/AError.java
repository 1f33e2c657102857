// Stand-in for the Alink SDK's request error (com.aliyun.alink.sdk.net.anet.api.AError), as handed
// to ALinkBusinessEx.IListener.onFailed; getSubCode() gives codes JDhelper.getAliYunMsgBySubCode knows
// (2001 any other failure, 3208 unknown QR key).
package com.aliyun.alink.sdk.net.anet.api;

public class AError extends Exception {
    private final int subCode;

    public AError(int subCode, String msg) {
        super(msg);
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }
}
