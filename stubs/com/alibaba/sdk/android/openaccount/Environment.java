// Stand-in for the OpenAccount SDK's Environment (com.alibaba.sdk.android.openaccount): the cloud
// environment handed to a login adaptor's init. This in-memory stand-in has only the one it serves.
package com.alibaba.sdk.android.openaccount;

public enum Environment {
    ONLINE
}
