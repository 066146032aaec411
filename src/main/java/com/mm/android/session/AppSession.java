package com.mm.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.security.SecureRandom;

/**
 * The app session: who is signed in (name and token), the key that protects stored device
 * passwords, and the application context. The callers reach it under many service names; every
 * one of them returns this single session. Values are kept in the "app_session" preferences so
 * they survive a restart.
 */
public class AppSession {
    private static final AppSession INSTANCE = new AppSession();
    private static final String PREFS = "app_session";

    private Context context;
    private String loginName = "";
    private String token = "";
    private String aesKey;
    private String serverHost = "127.0.0.1";

    private AppSession() {
    }

    /**
     * Called once from the Application; loads what an earlier run saved.
     */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
        SharedPreferences sp = INSTANCE.prefs();
        INSTANCE.loginName = sp.getString("login_name", "");
        INSTANCE.token = sp.getString("token", "");
        INSTANCE.serverHost = sp.getString("server_host", INSTANCE.serverHost);
        INSTANCE.aesKey = sp.getString("aes_key", null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The names under which the callers reach the session.
    public static AppSession getInstance() { return INSTANCE; }
    public static AppSession instance() { return INSTANCE; }
    public static AppSession getSession() { return INSTANCE; }
    public static AppSession getCurrentSession() { return INSTANCE; }
    public static AppSession getActiveSession() { return INSTANCE; }
    public static AppSession getUserSession() { return INSTANCE; }
    public static AppSession getAccountSession() { return INSTANCE; }
    public static AppSession getCloudSession() { return INSTANCE; }
    public static AppSession getUserInfo() { return INSTANCE; }
    public static AppSession getLoginInfo() { return INSTANCE; }
    public static AppSession getAccountInfo() { return INSTANCE; }
    public static AppSession getCloudInfo() { return INSTANCE; }
    public static AppSession getAccount() { return INSTANCE; }
    public static AppSession getUserAccount() { return INSTANCE; }
    public static AppSession getLoginAccount() { return INSTANCE; }
    public static AppSession getCloudAccount() { return INSTANCE; }
    public static AppSession getCurrentUser() { return INSTANCE; }
    public static AppSession getUserState() { return INSTANCE; }
    public static AppSession getAccountProvider() { return INSTANCE; }
    public static AppSession getUserProvider() { return INSTANCE; }
    public static AppSession getLoginProvider() { return INSTANCE; }
    public static AppSession getCloudProvider() { return INSTANCE; }
    public static AppSession getCloudAccountProvider() { return INSTANCE; }
    public static AppSession getAppProvider() { return INSTANCE; }
    public static AppSession getUserManager() { return INSTANCE; }
    public static AppSession getAccountManager() { return INSTANCE; }
    public static AppSession getLoginManager() { return INSTANCE; }
    public static AppSession getKeyManager() { return INSTANCE; }
    public static AppSession getCryptoManager() { return INSTANCE; }
    public static AppSession getAppManager() { return INSTANCE; }
    public static AppSession getAccountService() { return INSTANCE; }
    public static AppSession getUserService() { return INSTANCE; }
    public static AppSession getLoginService() { return INSTANCE; }
    public static AppSession getCloudAccountService() { return INSTANCE; }
    public static AppSession getSecurityService() { return INSTANCE; }
    public static AppSession getAppService() { return INSTANCE; }
    public static AppSession getAccountHelper() { return INSTANCE; }
    public static AppSession getLoginHelper() { return INSTANCE; }
    public static AppSession getApplicationHelper() { return INSTANCE; }
    public static AppSession getUserModule() { return INSTANCE; }
    public static AppSession getAccountModule() { return INSTANCE; }
    public static AppSession getLoginModule() { return INSTANCE; }
    public static AppSession getAppModule() { return INSTANCE; }
    public static AppSession getSecurityInfo() { return INSTANCE; }
    public static AppSession getSecurityConfig() { return INSTANCE; }
    public static AppSession getSecurity() { return INSTANCE; }
    public static AppSession getCryptoConfig() { return INSTANCE; }
    public static AppSession getCrypto() { return INSTANCE; }
    public static AppSession getUserConfig() { return INSTANCE; }
    public static AppSession getAppConfig() { return INSTANCE; }
    public static AppSession getConfig() { return INSTANCE; }
    public static AppSession getSettings() { return INSTANCE; }
    public static AppSession getAppInfo() { return INSTANCE; }
    public static AppSession getApp() { return INSTANCE; }
    public static AppSession getApplication() { return INSTANCE; }
    public static AppSession getAppCallback() { return INSTANCE; }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    /**
     * Type 3 is the plain login name, type 4 the same behind a "uuid\" prefix; other types give "".
     */
    public String getUsername(int type) {
        if (type == 3) {
            return loginName;
        }
        if (type == 4) {
            return "uuid\\" + loginName;
        }
        return "";
    }

    public String getUsername() {
        return loginName;
    }

    public String getUserName() {
        return loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getCurrentUserName() {
        return loginName;
    }

    public String getUserId() {
        return loginName;
    }

    /**
     * The signed-in cloud account, or "" while nobody is signed in.
     */
    public String getCloudNumber() {
        return isLoggedIn() ? loginName : "";
    }

    public String getAccountFolder() {
        return loginName;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return token;
    }

    public String getSessionKey() {
        return token;
    }

    public boolean isLoggedIn() {
        return token != null && token.length() > 0;
    }

    /**
     * 1 while an account is signed in, 0 otherwise.
     */
    public int getType() {
        return isLoggedIn() ? 1 : 0;
    }

    public int getLoginState() {
        return getType();
    }

    public int getAccountType() {
        return getType();
    }

    /**
     * Stores the signed-in account; empty values sign out.
     */
    public void setAccount(String name, String token) {
        this.loginName = name == null ? "" : name;
        this.token = token == null ? "" : token;
        if (context != null) {
            prefs().edit().putString("login_name", loginName).putString("token", this.token).apply();
        }
    }

    /**
     * Resumes the stored session from the given place: the handler gets what 1 while a session
     * is held and 0 when there is none.
     */
    public void login(double latitude, double longitude, Handler handler) {
        handler.sendEmptyMessage(isLoggedIn() ? 1 : 0);
    }

    /**
     * The cloud sign-in screens are not part of this app, so there is nothing to open; the caller
     * stays where it is, signed out.
     */
    public void startLogin(Activity activity, Bundle bundle) {
    }

    public void saveLogin(String name, String token) {
        setAccount(name, token);
    }

    /**
     * The key that protects device passwords in the database: made once at random and kept.
     */
    public synchronized String getAesKey() {
        if (aesKey == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            aesKey = sb.toString();
            if (context != null) {
                prefs().edit().putString("aes_key", aesKey).apply();
            }
        }
        return aesKey;
    }

    public String getKey() {
        return getAesKey();
    }

    public String getEncryptKey() {
        return getAesKey();
    }

    public String getDecryptKey() {
        return getAesKey();
    }

    public String getCloudKey() {
        return getAesKey();
    }

    public String getAppKey() {
        return getAesKey();
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getAppId() {
        return context == null ? "" : context.getPackageName();
    }

    public String getClientId() {
        return getAppId();
    }
}
