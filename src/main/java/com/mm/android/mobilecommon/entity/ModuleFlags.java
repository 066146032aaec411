/*
 * Builds a bit mask of enabled modules from a text description by looking for fixed substrings,
 * one bit per module.
 */
package com.mm.android.mobilecommon.entity;

public class ModuleFlags {
    public static final String TAG = "g";
    /**
     * Each flag is a separate bit from 1 to 128, so flags combine with | and are tested with &.
     */
    public static final int VIDEO_MONITOR = 0x00000001;
    public static final int DEVICE_CONFIG = 0x00000001 << 1;
    public static final int ALARM_MESSAGE = 0x00000001 << 2;
    public static final int VIDEO_RECORD = 0x00000001 << 3;
    public static final int REALTIME = 0x00000001 << 4;
    public static final int LOCAL_VIDEO_RECORD = 0x00000001 << 5;
    public static final int LIGHTAPP_CLOUDCFG = 0x00000001 << 6;
    public static final int ADVANCED_DEVICE_CONFIG = 0x00000001 << 7;

    /**
     * Matching is a case-sensitive substring search, so "seniorConfigure" does not also set
     * DEVICE_CONFIG and "localVideoRecord" does not set VIDEO_RECORD. For example
     * "videoMonitor,alarmMsg" yields 1 | 4 = 5, while null or text with no match yields 0.
     */
    public static int parseModuleFlags(String module) {
        int flags = 0;
        if (module == null)
            return flags;
        if (module.contains("videoMonitor")) {
            flags |= VIDEO_MONITOR;
        }
        if (module.contains("configure")) {
            flags |= DEVICE_CONFIG;
        }
        if (module.contains("alarmMsg")) {
            flags |= ALARM_MESSAGE;
        }
        if (module.contains("videoRecord")) {
            flags |= VIDEO_RECORD;
        }
        if (module.contains("realtime")) {
            flags |= REALTIME;
        }
        if (module.contains("localVideoRecord")) {
            flags |= LOCAL_VIDEO_RECORD;
        }
        if (module.contains("cloudRecordManage")) {
            flags |= LIGHTAPP_CLOUDCFG;
        }
        if (module.contains("seniorConfigure")) {
            flags |= ADVANCED_DEVICE_CONFIG;
        }
        return flags;
    }
}
