package com.mm.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cloud.saas.common.rest.client.HsviewClientEnvironment_inside;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.mm.android.cloud.AppSettingsManager;
import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.entity.DeviceConnectInfo;
import com.mm.android.mobilecommon.entity.PushServerEntry;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.modules.app.CloudAppCallback;
import com.mm.android.modules.app.ServerConfigProvider;
import com.mm.android.modules.channel.ChannelProvider;
import com.mm.android.modules.device.DeviceProvider;
import com.mm.android.modules.server.ServerAddressSetter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app session: who is signed in (name and token), the key that protects stored device
 * passwords, and the application context. The callers reach it under many service names; every
 * one of them returns this single session. Values are kept in the "app_session" preferences so
 * they survive a restart.
 */
public class AppSession {
    private static final Service INSTANCE = new Service();
    private static final String PREFS = "app_session";

    private AppSession() {
    }

    /**
     * Called once from the Application; loads what an earlier run saved.
     */
    public static void init(Context context) {
        INSTANCE.init(context);
    }

    // The names under which the callers reach the session.
    public static Service getInstance() { return INSTANCE; }
    public static Service instance() { return INSTANCE; }
    public static Service getSession() { return INSTANCE; }
    public static Service getCurrentSession() { return INSTANCE; }
    public static Service getActiveSession() { return INSTANCE; }
    public static Service getUserSession() { return INSTANCE; }
    public static Service getAccountSession() { return INSTANCE; }
    public static Service getCloudSession() { return INSTANCE; }
    public static Service getUserInfo() { return INSTANCE; }
    public static Service getLoginInfo() { return INSTANCE; }
    public static Service getAccountInfo() { return INSTANCE; }
    public static Service getCloudInfo() { return INSTANCE; }
    public static Service getAccount() { return INSTANCE; }
    public static Service getUserAccount() { return INSTANCE; }
    public static Service getLoginAccount() { return INSTANCE; }
    public static Service getCloudAccount() { return INSTANCE; }
    public static Service getCurrentUser() { return INSTANCE; }
    public static Service getUserState() { return INSTANCE; }
    public static Service getAccountProvider() { return INSTANCE; }
    public static Service getUserProvider() { return INSTANCE; }
    public static Service getLoginProvider() { return INSTANCE; }
    public static Service getCloudProvider() { return INSTANCE; }
    public static Service getCloudAccountProvider() { return INSTANCE; }
    public static Service getAppProvider() { return INSTANCE; }
    public static Service getUserManager() { return INSTANCE; }
    public static Service getAccountManager() { return INSTANCE; }
    public static Service getLoginManager() { return INSTANCE; }
    public static Service getKeyManager() { return INSTANCE; }
    public static Service getCryptoManager() { return INSTANCE; }
    public static Service getAppManager() { return INSTANCE; }
    public static Service getAccountService() { return INSTANCE; }
    public static Service getUserService() { return INSTANCE; }
    public static Service getLoginService() { return INSTANCE; }
    public static Service getCloudAccountService() { return INSTANCE; }
    public static Service getSecurityService() { return INSTANCE; }
    public static Service getAppService() { return INSTANCE; }
    public static Service getAccountHelper() { return INSTANCE; }
    public static Service getLoginHelper() { return INSTANCE; }
    public static Service getApplicationHelper() { return INSTANCE; }
    public static Service getUserModule() { return INSTANCE; }
    public static Service getAccountModule() { return INSTANCE; }
    public static Service getLoginModule() { return INSTANCE; }
    public static Service getAppModule() { return INSTANCE; }
    public static Service getSecurityInfo() { return INSTANCE; }
    public static Service getSecurityConfig() { return INSTANCE; }
    public static Service getSecurity() { return INSTANCE; }
    public static Service getCryptoConfig() { return INSTANCE; }
    public static Service getCrypto() { return INSTANCE; }
    public static Service getUserConfig() { return INSTANCE; }
    public static Service getAppConfig() { return INSTANCE; }
    public static Service getConfig() { return INSTANCE; }
    public static Service getSettings() { return INSTANCE; }
    public static Service getAppInfo() { return INSTANCE; }
    public static Service getApp() { return INSTANCE; }
    public static Service getApplication() { return INSTANCE; }
    public static Service getAppCallback() { return INSTANCE; }
    public static Service getServerAddressSetter() { return INSTANCE; }
    public static Service getChannelManager() { return INSTANCE; }
    public static Service getDeviceProvider() { return INSTANCE; }
    public static Service getDeviceService() { return INSTANCE; }
    public static Service getCloudDeviceService() { return INSTANCE; }
    public static Service getCloudService() { return INSTANCE; }
    public static Service getPolicyProvider() { return INSTANCE; }
    public static Service getEncryptService() { return INSTANCE; }
    public static Service getStatisticsManager() { return INSTANCE; }
    public static Service getStatisticsProvider() { return INSTANCE; }
    public static Service getStatisticsService() { return INSTANCE; }

    /** The server list, kept by the cloud module's provider. */
    public static ServerConfigProvider getServerConfigProvider() {
        return (ServerConfigProvider) INSTANCE.provider("com.mm.android.direct.cloud.provider.P2pServerProvider");
    }


    /**
     * The session itself; every service name above leads here.
     */
    public static class Service implements ServerAddressSetter {
        private Context context;
        private String loginName = "";
        private String token = "";
        private String aesKey;
        private String serverHost = "127.0.0.1";

        void init(Context context) {
            this.context = context.getApplicationContext();
            SharedPreferences sp = prefs();
            loginName = sp.getString("login_name", "");
            token = sp.getString("token", "");
            serverHost = sp.getString("server_host", serverHost);
            aesKey = sp.getString("aes_key", null);
        }

        private SharedPreferences prefs() {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        private final Map<String, Object> providers = new HashMap<>();

        /**
         * The module provider of that class, made and set up on first use. Providers are found by
         * name so the session does not depend on the modules that implement them.
         */
        synchronized Object provider(String className) {
            Object provider = providers.get(className);
            if (provider == null) {
                try {
                    provider = Class.forName(className).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No provider " + className, e);
                }
                if (provider instanceof Initializable && context != null) {
                    ((Initializable) provider).init(context);
                }
                providers.put(className, provider);
            }
            return provider;
        }

        private CloudAppCallback appCallback() {
            return (CloudAppCallback) provider("com.mm.android.direct.cloud.provider.CloudSdkProvider");
        }

        private ChannelProvider channels() {
            return (ChannelProvider) provider("com.mm.android.direct.cloud.provider.ChannelDeviceProvider");
        }

        private DeviceProvider<?> devices() {
            return (DeviceProvider<?>) provider("com.mm.android.direct.cloud.provider.DevicePasswordProvider");
        }

        private AppSettingsManager settings() {
            return (AppSettingsManager) provider("com.mm.android.direct.cloud.provider.AccountCustomProvider");
        }

        /** The product line: 1 for this app. */
        public int getAppType() {
            return appCallback().getAppType();
        }

        public OrmLiteSqliteOpenHelper getDbHelper(Context context) {
            return appCallback().getDatabaseHelper(context);
        }

        public String getDownloadPath() {
            return appCallback().getVideoSavePath();
        }

        /** The text of a push event type. */
        public String getEventName(String eventType) {
            return appCallback().getPushTypeName(eventType);
        }

        public List<PushServerEntry> getPushServerList() {
            return getServerConfigProvider().getServerConfig();
        }

        public String getMediaSavePath() {
            return settings().getMediaSavePath();
        }

        public void goPrivacyPolicy(Context context) {
            settings().goPrivacyPolicy(context);
        }

        public void goUserPolicy(Context context) {
            settings().goUserPolicy(context);
        }

        public void clearThirdAccountCache(int type) {
            settings().clearThirdAccountCache(type);
        }

        public int startThirdAuthor(Activity activity, String phone) {
            return settings().startThirdAuthor(activity, phone);
        }

        public void onCallback(int type, int resultCode, Intent data) {
            settings().onCallback(type, resultCode, data);
        }

        public void getEncryptPermisson(Handler handler) {
            settings().getEncryptPermisson(handler);
        }

        public void setEncryptPermisson(boolean isPlug, Handler handler) {
            settings().setEncryptPermisson(isPlug, handler);
        }

        /**
         * Registers this phone's push id with the cloud for the signed-in account; without a
         * session the cloud refuses (code 13, sign-in expired).
         */
        public void registerPushId(String appKey, String pushId, String language, String timeFormat, String extra,
                                   int timezoneOffset, int timeout) throws ErrorInfo {
            if (!isLoggedIn()) {
                throw new ErrorInfo(13);
            }
            HsviewClientEnvironment_inside.setClientPushId(pushId);
            if (context != null) {
                prefs().edit().putString("push_id", pushId).putString("push_language", language)
                        .putInt("push_timezone", timezoneOffset).apply();
            }
        }

        private final List<DeviceConnectInfo> accountDevices = new ArrayList<>();

        private void checkSignedIn() throws ErrorInfo {
            if (!isLoggedIn()) {
                throw new ErrorInfo(13);
            }
        }

        /**
         * Keeps a local device on the signed-in account (one entry per auth code).
         */
        public synchronized boolean addDevice(DeviceConnectInfo device, int timeout) throws ErrorInfo {
            checkSignedIn();
            removeDevice(device.getAuthCode());
            accountDevices.add(device);
            return true;
        }

        /** Replaces the account's entry of the same device; false when the account has none. */
        public synchronized boolean modifyDevice(DeviceConnectInfo device, int timeout) throws ErrorInfo {
            checkSignedIn();
            if (!removeDevice(device.getAuthCode())) {
                return false;
            }
            accountDevices.add(device);
            return true;
        }

        /** Removes the account's device with that key (its auth code). */
        public synchronized boolean deleteDevice(String deviceKey, int timeout) throws ErrorInfo {
            checkSignedIn();
            return removeDevice(deviceKey);
        }

        /** The local devices kept on the signed-in account. */
        public synchronized List<DeviceConnectInfo> searchLocalDevices(int timeout) throws ErrorInfo {
            checkSignedIn();
            return new ArrayList<>(accountDevices);
        }

        private boolean removeDevice(String authCode) {
            for (int i = 0; i < accountDevices.size(); i++) {
                String code = accountDevices.get(i).getAuthCode();
                if (code != null && code.equals(authCode)) {
                    accountDevices.remove(i);
                    return true;
                }
            }
            return false;
        }

        /**
         * Usage statistics: no analytics service is linked into this app, so events go to the log.
         */
        public void onEvent(Context context, String eventId, String label) {
            Log.i("statistics", eventId + " " + label);
        }

        public void trackEvent(Context context, String eventId, String label) {
            onEvent(context, eventId, label);
        }

        public String getTokenServerAddress() {
            return appCallback().getTokenServerAddress();
        }

        public String getLanguageCode() {
            return appCallback().getLanguageCode();
        }

        /** The channel of a device by serial and channel number. */
        public Object getChannelInfo(String deviceSn, String channelNum) throws ErrorInfo {
            return channels().getChannelBySnAndNum(deviceSn, channelNum);
        }

        public Object getChannelInfo(String deviceSn, int channelNum) throws ErrorInfo {
            return channels().getChannelBySnAndNum(deviceSn, String.valueOf(channelNum));
        }

        /** The channel by its key. */
        public Object getChannel(String key) throws ErrorInfo {
            return channels().getChannelByKey(key);
        }

        public ChannelNumList getChannelNumList(String deviceSn, boolean refresh) {
            return channels().getChannelNumList(deviceSn, refresh);
        }

        public String getDevicePassword(String deviceSn) {
            return devices().getDevicePassword(deviceSn);
        }

        @Override
        public void saveServerInfo(String host, String port) {
            setServerHost(port == null || port.isEmpty() ? host : host + ":" + port);
        }

        @Override
        public void setServerAddress(String address, int mode) {
            setServerHost(address);
        }

        private void setServerHost(String host) {
            serverHost = host;
            if (context != null) {
                prefs().edit().putString("server_host", host).apply();
            }
        }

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

        /**
         * The signed-in account's name, "" while nobody is signed in.
         */
        public String getAccount() {
            return getCloudNumber();
        }

        public String getCloudAccount() {
            return getCloudNumber();
        }

        public String getAccessKey() {
            return getAesKey();
        }

        public String getUserAccount() {
            return loginName;
        }

        /** 1 while an account is signed in. */
        public int getLoginType() {
            return getType();
        }

        public String getSession() {
            return token;
        }

        /**
         * The country picked in the app (kept with the local settings), "" before one is picked.
         */
        public String getCountryCode() {
            return context == null ? "" : context.getSharedPreferences("dss_config", Context.MODE_PRIVATE)
                    .getString("country_code", "");
        }

        public String getCountryCode(Context context) {
            return getCountryCode();
        }

        /** Regions are named by their country codes. */
        public String getRegionCode(String countryCode) {
            return countryCode;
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
}
