// Stand-in for the Alink SDK's push listener (com.aliyun.alink.sdk.net.anet.api.persistentnet):
// filter gets each pushed payload; onCommand gets the payloads filter accepted.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IOnPushListener {
    boolean filter(String payload);

    void onCommand(String payload);
}
