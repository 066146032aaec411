package com.mm.android.provider;

import com.mm.android.session.AppSession;

/**
 * The providers of account, app, security and user data; all of them are the app session.
 */
public class ProviderManager {

    public static AppSession.Service getAccountProvider() {
        return AppSession.getAccountProvider();
    }

    public static AppSession.Service getAppProvider() {
        return AppSession.getAppProvider();
    }

    public static AppSession.Service getSecurityProvider() {
        return AppSession.getSecurity();
    }

    public static AppSession.Service getUserProvider() {
        return AppSession.getUserProvider();
    }
}
