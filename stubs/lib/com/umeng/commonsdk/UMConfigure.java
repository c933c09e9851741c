/*
 * Stand-in for the Umeng analytics SDK (com.umeng:common), which no registry reachable here serves.
 * It records that the SDK was initialised and with what; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static volatile boolean initialized;
    public static volatile String appKey;
    public static volatile String channel;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        initialized = context != null;
    }
}
