// Stand-in for the Fog SDK's callback (io.fogcloud.sdk.fog.callback.FogCallBack): onSuccess gets the
// answer {"meta":{"code":0,"message":..},"data":..}; onFailure gets the error code and message.
package io.fogcloud.sdk.fog.callback;

public interface FogCallBack {
    void onSuccess(String message);

    void onFailure(int code, String message);
}
