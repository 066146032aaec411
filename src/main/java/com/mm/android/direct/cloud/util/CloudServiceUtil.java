package com.mm.android.direct.cloud.util;

import android.content.Context;

import com.cloud.nosaas.oem.OEMMoudle;

/**
 * The cloud service addresses, taken from the OEM settings when they are read, so a config.xml
 * parsed after init still counts.
 */
public class CloudServiceUtil {
    private static ServerConfig serverConfig;

    public static class ServerConfig {
        /** Host (and port) of the help and order web pages: the OEM's server. */
        public String getViewWeb_Addr() {
            return OEMMoudle.instance().getUsServerAddr();
        }
    }

    public static void init(Context context) {
        serverConfig = new ServerConfig();
    }

    public static ServerConfig getServerConfig() {
        return serverConfig;
    }
}
