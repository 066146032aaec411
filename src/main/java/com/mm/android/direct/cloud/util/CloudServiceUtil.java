package com.mm.android.direct.cloud.util;

import android.content.Context;

import com.cloud.nosaas.oem.OEMMoudle;

/**
 * The cloud service addresses. init reads them once at start; until then and without settings
 * they point at the OEM's US server address.
 */
public class CloudServiceUtil {
    private static ServerConfig serverConfig = new ServerConfig(OEMMoudle.instance().getUsServerAddr());

    public static class ServerConfig {
        private final String viewWebAddr;

        ServerConfig(String viewWebAddr) {
            this.viewWebAddr = viewWebAddr;
        }

        /** Host (and port) of the help and order web pages. */
        public String getViewWeb_Addr() {
            return viewWebAddr;
        }
    }

    /** Takes the web address saved under "viewWeb_Addr" in the cloud_service preferences. */
    public static void init(Context context) {
        String addr = context.getSharedPreferences("cloud_service", Context.MODE_PRIVATE)
                .getString("viewWeb_Addr", OEMMoudle.instance().getUsServerAddr());
        serverConfig = new ServerConfig(addr);
    }

    public static ServerConfig getServerConfig() {
        return serverConfig;
    }
}
