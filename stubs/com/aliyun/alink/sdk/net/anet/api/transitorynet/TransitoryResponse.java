// Stand-in for the Alink SDK's response (com.aliyun.alink.sdk.net.anet.api.transitorynet): data is
// the answer as a JSON String, or null (e.g. no devices).
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

public class TransitoryResponse {
    public Object data;
}
