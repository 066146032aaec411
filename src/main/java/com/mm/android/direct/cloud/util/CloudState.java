package com.mm.android.direct.cloud.util;

/** Whether this run of the app has sent its push id to the cloud account. */
public class CloudState {
    private static volatile boolean pushIdSent;

    public static boolean isPushIdSent() {
        return pushIdSent;
    }

    public static void setPushIdSent(boolean sent) {
        pushIdSent = sent;
    }
}
