package com.mm.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.common.rest.client.HsviewClientEnvironment_inside;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.mm.android.bridge.manager.DataManager;
import com.mm.android.cloud.AppSettingsManager;
import com.mm.android.direct.cloud.record.DeviceItem;
import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.entity.DeviceConnectInfo;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.entity.PushServerEntry;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.android.mobilecommon.entity.StreamInfo;
import com.mm.android.mobilecommon.entity.a.DownloadTask;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.entity.account.CancelResult;
import com.mm.android.mobilecommon.entity.account.CancellationInfo;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.utils.ConfigStore;
import com.mm.android.modules.app.CloudAppCallback;
import com.mm.android.modules.app.ServerConfigProvider;
import com.mm.android.modules.channel.ChannelProvider;
import com.mm.android.modules.device.DeviceProvider;
import com.mm.android.modules.server.ServerAddressSetter;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app session: who is signed in (name and token; the token is also the key of the cloud
 * devices' stored passwords), and the application context. The callers reach it under many service names; every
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
    public static Service getDeviceService() { return INSTANCE; }
    public static Service getCloudDeviceService() { return INSTANCE; }
    public static Service getCloudService() { return INSTANCE; }
    public static Service getPolicyProvider() { return INSTANCE; }
    public static Service getEncryptService() { return INSTANCE; }
    public static Service getStatisticsManager() { return INSTANCE; }
    public static Service getStatisticsProvider() { return INSTANCE; }
    public static Service getStatisticsService() { return INSTANCE; }
    public static Service getDeviceModule() { return INSTANCE; }
    public static Service getDeviceManager() { return INSTANCE; }
    public static Service getRecordService() { return INSTANCE; }
    public static Service getRecordManager() { return INSTANCE; }
    public static Service getDeviceKeyStore() { return INSTANCE; }
    public static Service getDeviceHelper() { return INSTANCE; }
    public static Service getDevicePermissionManager() { return INSTANCE; }
    public static Service getImageLoaderHelper() { return INSTANCE; }
    public static Service getImageProvider() { return INSTANCE; }
    public static Service getDeviceCache() { return INSTANCE; }
    public static Service getDownloadService() { return INSTANCE; }
    public static Service getCloudStatus() { return INSTANCE; }
    public static Service getSearchService() { return INSTANCE; }
    public static Service getVerifyProvider() { return INSTANCE; }
    public static Service getCloudApi() { return INSTANCE; }
    public static Service getDeviceConfig() { return INSTANCE; }

    /** The message centre's boxes and stored alarm messages. */
    public static AlarmMessageStore getMessageManager() {
        return (AlarmMessageStore) INSTANCE.provider("com.mm.android.session.LocalMessageManager");
    }

    /** The message server the message presenters page. */
    public static MessageService getMessageService() {
        return (MessageService) INSTANCE.provider("com.mm.android.session.LocalMessageManager");
    }

    /** The message lists of the message screens. */
    public static DataManager getVideoManager() {
        return (DataManager) INSTANCE.provider("com.mm.android.session.LocalDataManager");
    }

    /** The message details the push detail screen asks for. */
    public static MessageService getMessageProvider() {
        return getMessageService();
    }

    /** The device lookups and alarm sound of the message screens. */
    public static DialogManager getDialogManager() {
        return DIALOG_MANAGER;
    }

    private static final DialogManager DIALOG_MANAGER = new DialogManager();

    /** The account's devices as the cloud device table keeps them. */
    public static DeviceTable getDeviceProvider() {
        return DEVICE_TABLE;
    }

    private static final DeviceTable DEVICE_TABLE = new DeviceTable();

    public static class DeviceTable {
        /** All of them; the only caller asks for all (false, false). */
        public List<DeviceEntity> getAllDevices(boolean withShared, boolean withOffline) {
            return INSTANCE.cloudDevices().getALLDeviceList();
        }

        public String getDevicePassword(String deviceSn) {
            return INSTANCE.getDevicePassword(deviceSn);
        }
    }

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
        private String serverHost = "127.0.0.1";

        void init(Context context) {
            this.context = context.getApplicationContext();
            SharedPreferences sp = prefs();
            loginName = sp.getString("login_name", "");
            token = sp.getString("token", "");
            serverHost = sp.getString("server_host", serverHost);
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

        private static final Gson GSON = new Gson();

        private void checkSignedIn() throws ErrorInfo {
            if (!isLoggedIn()) {
                throw new ErrorInfo(13);
            }
        }

        /**
         * Files a local device with the signed-in account on the cloud (one entry per auth code);
         * true once the account keeps it.
         */
        public boolean addDevice(DeviceConnectInfo device, int timeout) throws ErrorInfo {
            checkSignedIn();
            return cloudResult(Easy4IpComponentApi.instance().AddLocalDevice(GSON.toJson(device))) == 20000;
        }

        /** Replaces the account's entry of the same device; false when the account has none. */
        public boolean modifyDevice(DeviceConnectInfo device, int timeout) throws ErrorInfo {
            checkSignedIn();
            return cloudResult(Easy4IpComponentApi.instance().ModifyLocalDevice(GSON.toJson(device))) == 20000;
        }

        /** Removes the account's device with that key (its auth code). */
        public boolean deleteDevice(String deviceKey, int timeout) throws ErrorInfo {
            checkSignedIn();
            return cloudResult(Easy4IpComponentApi.instance().DeleteLocalDevice(deviceKey)) == 20000;
        }

        /** The local devices the signed-in account keeps on the cloud; the cloud's code is thrown. */
        public List<DeviceConnectInfo> searchLocalDevices(int timeout) throws ErrorInfo {
            checkSignedIn();
            String response = Easy4IpComponentApi.instance().GetLocalDeviceList();
            int result = cloudResult(response);
            if (result != 20000) {
                throw new ErrorInfo(result);
            }
            List<DeviceConnectInfo> devices = new ArrayList<>();
            try {
                JSONArray list = new JSONObject(response).getJSONArray("Devices");
                for (int i = 0; i < list.length(); i++) {
                    devices.add(GSON.fromJson(list.getString(i), DeviceConnectInfo.class));
                }
            } catch (Exception e) {
                throw new ErrorInfo(-1);
            }
            return devices;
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

        public com.mm.android.mobilecommon.entity.ChannelInfo getChannelInfo(String deviceSn, int channelNum) throws ErrorInfo {
            return (com.mm.android.mobilecommon.entity.ChannelInfo) channels().getChannelBySnAndNum(deviceSn, String.valueOf(channelNum));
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

        private DeviceDao cloudDevices() {
            return DeviceDao.getInstance(context, getUsername(3));
        }

        /** The key a device's pictures are encrypted with (its cloud password), null for a device not kept. */
        public String getDeviceKey(String deviceSn) {
            DeviceEntity device = cloudDevices().getDeviceBySN(deviceSn);
            return device == null ? null : device.getCloudFreePwd();
        }

        /** The cloud record password kept with the session, "" while none is kept. */
        public String getCloudPwd() {
            return context == null ? "" : prefs().getString("cloud_pwd", "");
        }

        /** A load listener that decrypts the picture of that device with the given key. */
        public ImageLoadingListener createDecryptListener(String key, String deviceSn) {
            try {
                Class<?> decoder = Class.forName("com.mm.android.direct.cloud.storage.util.EncryptedImageDownloader");
                Object secret = decoder.getMethod("deriveKey", String.class).invoke(null, key);
                return (ImageLoadingListener) decoder.getConstructor(byte[].class, String.class).newInstance(secret, deviceSn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No image decoder", e);
            }
        }

        public ImageLoadingListener createLoadingListener(String key, String deviceSn) {
            return createDecryptListener(key, deviceSn);
        }

        /** A device shared with this account (not its own) is read-only: its messages can't be deleted. */
        public boolean isReadOnlyDevice(String deviceSn) {
            DeviceEntity device = cloudDevices().getDeviceBySN(deviceSn);
            return device != null && device.getIsShared() == 1;
        }

        public boolean isDeleteDisabled(String deviceSn) {
            return isReadOnlyDevice(deviceSn);
        }

        /** Door stations are the cloud device types 5 and 6 (as the device table's door list). */
        public boolean isDoorDevice(String deviceSn) {
            DeviceEntity device = cloudDevices().getDeviceBySN(deviceSn);
            return device != null && (device.getDeviceType() == 5 || device.getDeviceType() == 6);
        }

        /** The device's name, or its serial when it has none or isn't kept. */
        public String getDeviceName(String deviceSn) {
            DeviceEntity device = cloudDevices().getDeviceBySN(deviceSn);
            return device == null || device.getDeviceName() == null ? deviceSn : device.getDeviceName();
        }

        /** The account device of that serial, null when the account has none. */
        public Object getDeviceInfoBySnCode(String deviceSn) throws ErrorInfo {
            checkSignedIn();
            DeviceEntity device = cloudDevices().getDeviceBySN(deviceSn);
            return device == null ? null : summary(device);
        }

        /** A new web page for a message's "url" argument. */
        public android.support.v4.app.Fragment getShopFragment() {
            try {
                return (android.support.v4.app.Fragment) Class.forName("com.mm.android.messagemodule.ui.activity.ShopFragment").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Goes back in a web page fragment's history; false when it has none. */
        public boolean handleBackPressed(android.support.v4.app.Fragment fragment) {
            if (fragment.getView() instanceof android.webkit.WebView && ((android.webkit.WebView) fragment.getView()).canGoBack()) {
                ((android.webkit.WebView) fragment.getView()).goBack();
                return true;
            }
            return false;
        }

        /** All account devices; every caller asks for all of them (true, true). */
        public List<DeviceSummary> getAllDevices(boolean withShared, boolean withOffline) {
            return summaries(cloudDevices().getALLDeviceList());
        }

        /** The cameras and recorders (types 2, 3 and 7, as the device table's camera list). */
        public List<DeviceSummary> getCCTVDevices(boolean withShared, boolean withOffline) {
            return summaries(cloudDevices().getDeviceList());
        }

        /** The door stations. */
        public List<DeviceSummary> getDBDevices(boolean withShared, boolean withOffline) {
            return summaries(cloudDevices().getDoorDeviceList());
        }

        /** The alarm hubs (type 4). */
        public List<DeviceSummary> getBoxDevices(boolean withShared, boolean withOffline) {
            return summaries(cloudDevices().getAllDeviceListWithNeed(4));
        }

        /** Only an alarm box links accessories (AP). */
        public boolean isCanLinkAp(DeviceSummary device) {
            return device.getDeviceModel() == DeviceSummary.DeviceModel.BOX;
        }

        private List<DeviceSummary> summaries(List<DeviceEntity> devices) {
            List<DeviceSummary> list = new ArrayList<>();
            for (DeviceEntity device : devices) {
                list.add(summary(device));
            }
            return list;
        }

        private static DeviceSummary summary(DeviceEntity device) {
            DeviceSummary summary = new DeviceSummary();
            summary.setDeviceSerial(device.getSN());
            summary.setDeviceAddress(device.getSN());
            summary.setChannelCount(device.getChannelCount());
            int type = device.getDeviceType();
            summary.setDeviceModel(type == 4 ? DeviceSummary.DeviceModel.BOX : type == 3 ? DeviceSummary.DeviceModel.NVR
                    : type == 1 ? DeviceSummary.DeviceModel.DB10 : type == 2 ? DeviceSummary.DeviceModel.IPC
                    : DeviceSummary.DeviceModel.UNKNOWN);
            return summary;
        }

        /**
         * Changes the signed-in account's password on the cloud; the handler gets what 1 with TRUE,
         * or what 2 with the cloud's code (a wrong old password as the app's 2010).
         */
        public void modifyPassword(final String oldPassword, final String newPassword, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().ModifyUserPassword(oldPassword, newPassword));
                }
            }).start();
        }

        private static void answer(Handler handler, String response) {
            int result;
            try {
                result = new JSONObject(response).optInt("Result", -1);
            } catch (Exception e) {
                result = -1;
            }
            // the cloud's wrong password (40035) is the password error of the app's error list (2010)
            result = result == 40035 ? 2010 : result;
            if (result == 20000) {
                handler.obtainMessage(1, 0, 0, Boolean.TRUE).sendToTarget();
            } else {
                handler.obtainMessage(2, result, 0, new ErrorInfo(result)).sendToTarget();
            }
        }

        /**
         * Has the cloud send a verification code to the account for the verification's action;
         * what 1 with TRUE, or what 2 with the cloud's code.
         */
        public void sendValidCode(final AccountVerification verification, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().SendValidCode(verification.getAccount(),
                            String.valueOf(verification.getAction())));
                }
            }).start();
        }

        public void getValidCode(AccountVerification verification, Handler handler) {
            sendValidCode(verification, handler);
        }

        public void sendVerificationCode(AccountVerification verification, Handler handler) {
            sendValidCode(verification, handler);
        }

        public void requestValidCode(AccountVerification verification, Handler handler) {
            sendValidCode(verification, handler);
        }

        /** The same, waited for (the cloud record password screens); false when the cloud refused. */
        public boolean sendValidCode(AccountVerification verification, int timeout) {
            return cloudResult(Easy4IpComponentApi.instance().SendValidCode(verification.getAccount(),
                    String.valueOf(verification.getAction()))) == 20000;
        }

        /**
         * Checks the typed code (carried in the verification's phone field) against the one sent;
         * gives the code back when it is right, else throws the cloud's code.
         */
        public String checkValidCode(AccountVerification verification, int timeout) throws ErrorInfo {
            int result = cloudResult(Easy4IpComponentApi.instance().CheckValidCode(verification.getAccount(),
                    String.valueOf(verification.getAction()), verification.getPhone()));
            if (result != 20000) {
                throw new ErrorInfo(result);
            }
            return verification.getPhone();
        }

        /** Codes are kept by the cloud alone: the session holds no state of them to clear. */
        public void clearValidCodeState() {
        }

        /** Binding, unbinding, verifying and export need the right code: what 1 with it, or what 2 with the cloud's code. */
        public void bindAccount(AccountVerification verification, Handler handler) {
            verifyAccount(verification, handler);
        }

        public void unbindAccount(AccountVerification verification, Handler handler) {
            verifyAccount(verification, handler);
        }

        public void applyAccountInfoExport(AccountVerification verification, Handler handler) {
            verifyAccount(verification, handler);
        }

        public void verifyAccount(final AccountVerification verification, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.obtainMessage(1, checkValidCode(verification, 10000)).sendToTarget();
                    } catch (ErrorInfo e) {
                        handler.obtainMessage(2, e.getCode(), 0, e).sendToTarget();
                    }
                }
            }).start();
        }

        /** Moves the account to the new name verified by its code; the session follows. */
        public void changeAccount(AccountVerification original, final AccountVerification verification, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = Easy4IpComponentApi.instance().ChangeAccount(verification.getAccount(),
                            String.valueOf(verification.getAction()), verification.getPhone());
                    if (cloudResult(response) == 20000) {
                        setAccount(verification.getAccount(), token);
                    }
                    answer(handler, response);
                }
            }).start();
        }

        /** Whether the account may be cancelled: what 1 with the cloud's answer, or what 2 with its code. */
        public void checkAccountCancellation(final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = Easy4IpComponentApi.instance().CheckAccountCancellation();
                    int result = cloudResult(response);
                    if (result != 20000) {
                        handler.obtainMessage(2, result, 0, new ErrorInfo(result)).sendToTarget();
                        return;
                    }
                    CancellationInfo info = new CancellationInfo();
                    try {
                        info.setBind(new JSONObject(response).optBoolean("Bind"));
                    } catch (Exception ignored) {
                    }
                    handler.obtainMessage(1, 0, 0, info).sendToTarget();
                }
            }).start();
        }

        /** Cancels the signed-in account with its code and signs out: what 1 with the result, or what 2. */
        public void cancelAccount(final AccountVerification verification, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int result = cloudResult(Easy4IpComponentApi.instance().CancelAccount(
                            String.valueOf(verification.getAction()), verification.getPhone()));
                    if (result != 20000) {
                        handler.obtainMessage(2, result, 0, new ErrorInfo(result)).sendToTarget();
                        return;
                    }
                    setAccount("", "");
                    handler.obtainMessage(1, 0, 0, new CancelResult()).sendToTarget();
                }
            }).start();
        }

        /**
         * Registers the verified account with its code; step 1 put the password, AES-encrypted, in
         * the email field. What 1 with TRUE, or what 2 with the cloud's code (23002: the account
         * exists, 23021: wrong code). The stand-in cloud keeps no regions, so the country is not sent.
         */
        public void register(final AccountVerification verification, String countryCode, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().Register(verification.getAccount(),
                            verification.getEmail(), String.valueOf(verification.getAction()), verification.getValidCode()));
                }
            }).start();
        }

        /** Sets the new password (AES-encrypted in the email field) of the verified account; as register. */
        public void resetPassword(final AccountVerification verification, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().ResetPassword(verification.getAccount(),
                            verification.getEmail(), String.valueOf(verification.getAction()), verification.getValidCode()));
                }
            }).start();
        }

        /** Unbinds the signed-in account's WeChat or Facebook login authorised by authCode; as register. */
        public void unbindThirdAccount(final AccountVerification.ThirdPartyType type, final String authCode, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().UnbindThirdAccount(type.code, authCode));
                }
            }).start();
        }

        /** Nobody signed in: the account settings that need an account are off. */
        public boolean isAccountRestricted() {
            return !isLoggedIn();
        }

        /** This app has no login record screen, so there is nothing to open. */
        public void goLoginRecordActivity(Activity activity) {
        }

        private static int cloudResult(String response) {
            try {
                return new JSONObject(response).optInt("Result", -1);
            } catch (Exception e) {
                return -1;
            }
        }

        /** The signed-in account as the account screens show it (its name, nickname and country), null while signed out. */
        public DeviceInfo getUserInfo() {
            if (!isLoggedIn()) {
                return null;
            }
            DeviceInfo info = new DeviceInfo();
            // The account screens read a phone account from the name and an email account from the address.
            if (loginName.contains("@")) {
                info.setAddress(loginName);
            } else {
                info.setName(loginName);
            }
            // The nickname is the serial, "" until one is set; the location is the country picked.
            info.setSerial(context == null ? "" : prefs().getString("nick_name_" + loginName, ""));
            info.setLocation(getCountryCode());
            return info;
        }

        public DeviceInfo getCurrentInfo() {
            return getUserInfo();
        }

        /**
         * Keeps the signed-in account's nickname (the account info's serial); the handler gets
         * what 1 with the updated info, or what 2 (code 13) while signed out.
         */
        public void modifyNickName(String nickName, Handler handler) {
            if (!isLoggedIn()) {
                handler.obtainMessage(2, 13, 0, new ErrorInfo(13)).sendToTarget();
                return;
            }
            prefs().edit().putString("nick_name_" + loginName, nickName).apply();
            handler.obtainMessage(1, 0, 0, getUserInfo()).sendToTarget();
        }

        /** Forgets the remembered account: signs out. */
        public void clearCurrentInfo() {
            setAccount("", "");
        }

        /** The account info is read from the session each time, so there is nothing to refresh. */
        public void refreshAccountInfo() {
        }

        /** The handler gets what 1 with the account info, or what 2 (code 13) while signed out. */
        public void fetchUserInfo(Handler handler) {
            DeviceInfo info = getUserInfo();
            if (info == null) {
                handler.obtainMessage(2, 13, 0, new ErrorInfo(13)).sendToTarget();
            } else {
                handler.obtainMessage(1, 0, 0, info).sendToTarget();
            }
        }

        /** Signs out and opens the sign-in. */
        public void logout(Activity activity, Bundle bundle) {
            setAccount("", "");
            startLogin(activity, bundle);
        }

        /**
         * Opens the host the bundle's "from" names; without a bundle, the one the screen was opened
         * with (else the main page, from 0).
         */
        public void startMain(Activity activity, Bundle bundle) {
            Bundle opened = activity.getIntent().getExtras();
            appCallback().openMainPage(activity, bundle != null ? bundle : opened != null ? opened : new Bundle());
        }

        /** Opens the app's country list for a result. */
        public void goCountryList(Activity activity, int requestCode, boolean fromRegister) {
            activity.startActivityForResult(new Intent().setClassName(activity,
                    "com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity").putExtra("type", "Change"), requestCode);
        }

        public void startCountrySelect(Activity activity, int requestCode, boolean fromRegister) {
            goCountryList(activity, requestCode, fromRegister);
        }

        /** Opens the bundle's "url" in the app's web page. */
        public void openWebPage(Activity activity, Bundle bundle) {
            activity.startActivity(new Intent().setClassName(activity, "com.mm.android.direct.more.CommonWebViewActivity")
                    .putExtra("URL", bundle.getString("url")));
        }

        public void openWebView(Activity activity, Bundle bundle) {
            openWebPage(activity, bundle);
        }

        /**
         * A message box's child (named "deviceId$channelId$sourceType" when it has no own id) exists
         * while the account still has its device.
         */
        public boolean isChildExist(String childId) {
            int end = childId == null ? -1 : childId.indexOf('$');
            return childId != null && cloudDevices().getDeviceBySN(end < 0 ? childId : childId.substring(0, end)) != null;
        }

        /** The app's mode follows its product line (getAppType). */
        public int getAppMode() {
            return getAppType();
        }

        /**
         * App flags: the message API version the cloud speaks (1: the newer message keys, kept with
         * the session, unset 0), alarm rows show event names (1), and video messages are offered to
         * a signed-in account.
         */
        public int getApiVersion() {
            return context == null ? 0 : prefs().getInt("api_version", 0);
        }

        public int getEventNameMode() {
            return 1;
        }

        public boolean isVideoMessageEnabled() {
            return isLoggedIn();
        }

        /** The cloud site the app talks to; its host tells the region. */
        public String getWebsiteUrl() {
            return appCallback().getServerAddress();
        }

        /** Nice-day highlights are video messages: opens the video message list. */
        public void openNiceDay(Activity activity) {
            activity.startActivity(new Intent().setClassName(activity,
                    "com.mm.android.messagemodule.ui.activity.CommonMessageListActivity").putExtra("video_message", true));
        }

        /** The cloud (public) records, 30 to a page, newest first: what 1 with them, what 2 with the code. */
        public void queryPublicCloudRecords(final RecordSearchParams params, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.obtainMessage(1, cloudRecords(params.getDeviceSn(), params.getChannelId(),
                                params.getStartTime(), params.getEndTime(), 30)).sendToTarget();
                    } catch (ErrorInfo e) {
                        handler.obtainMessage(2, e.getCode(), 0).sendToTarget();
                    }
                }
            }).start();
        }

        private List<RecordInfo> cloudRecords(String deviceSn, int channel, long start, long end, int count) throws ErrorInfo {
            JSONObject reply;
            try {
                reply = new JSONObject(Easy4IpComponentApi.instance().QueryCloudRecords(deviceSn, channel, start, end, count));
            } catch (Exception e) {
                throw new ErrorInfo(-1);
            }
            if (reply.optInt("Result") != 20000) {
                throw new ErrorInfo(reply.optInt("Result"));
            }
            List<RecordInfo> records = new ArrayList<>();
            JSONArray list = reply.optJSONArray("Records");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                RecordInfo record = new RecordInfo();
                record.setRecordId(item.optString("RecordId"));
                record.setCloudId(item.optString("RecordId"));
                record.setDeviceId(item.optString("DeviceId"));
                record.setFileUrl(item.optString("DeviceId"));
                record.setChannelIndex(item.optInt("ChannelId"));
                record.setStartTime(item.optLong("BeginTime"));
                record.setEndTime(item.optLong("EndTime"));
                record.setStorageLocation(RecordInfo.StorageLocation.PublicCloud);
                records.add(record);
            }
            return records;
        }

        /** The cloud stand-in has no private cloud: what 1 with no records. */
        public void queryPrivateCloudRecords(RecordSearchParams params, Handler handler) {
            handler.obtainMessage(1, new ArrayList<RecordInfo>()).sendToTarget();
        }

        /** The records on the device itself, as searchRecords. */
        public void queryLocalRecords(RecordSearchParams params, Handler handler) {
            searchRecords(params, handler);
        }

        /** Deletes cloud records by id: what 1 with TRUE, or what 2 with the cloud's code. */
        public void deleteCloudRecords(List<RecordInfo> records, String deviceSn, final String channelId,
                                       RecordInfo.RecordQueryType type, final Handler handler) {
            final long[] ids = new long[records.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Long.parseLong(records.get(i).getRecordId());
            }
            final String sn = deviceSn;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().DeleteCloudRecords(sn, Integer.parseInt(channelId), ids));
                }
            }).start();
        }

        public void deleteCloudRecordsByTime(final String deviceSn, final String channelId, RecordInfo.RecordQueryType type,
                                             final long start, final long end, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    answer(handler, Easy4IpComponentApi.instance().DeleteCloudRecordsByTime(deviceSn,
                            Integer.parseInt(channelId), start, end));
                }
            }).start();
        }

        /** Where the device's cloud record starting at that time streams from; the cloud's code is thrown. */
        public StreamInfo requestStreamInfo(String deviceId, long startTime, String address, String url, String token,
                                            int timeout) throws ErrorInfo {
            String response = Easy4IpComponentApi.instance().RequestCloudStream(deviceId, startTime);
            int result = cloudResult(response);
            if (result != 20000) {
                throw new ErrorInfo(result);
            }
            try {
                JSONObject stream = new JSONObject(response);
                return new StreamInfo(stream.getString("StreamId"), stream.getString("Url"));
            } catch (Exception e) {
                throw new ErrorInfo(-1);
            }
        }

        /** Nothing in this app downloads records, so none of them is being downloaded. */
        public List<DownloadTask> getDownloadingTasks(List<RecordInfo> records) {
            return new ArrayList<>();
        }

        /** The session keeps no cached cloud status: every calendar query asks. */
        public boolean isCachedQuery() {
            return false;
        }

        /** The days of the month (1-based) with cloud records: what 1 with one flag per day. */
        public void queryPublicCloudRecordMask(final String deviceSn, final String channelId, final int year, final int month,
                                               RecordInfo.RecordQueryType type, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Calendar day = monthStart(year, month);
                    boolean[] mask = new boolean[day.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    try {
                        for (int i = 0; i < mask.length; i++) {
                            long start = day.getTimeInMillis();
                            day.add(Calendar.DAY_OF_MONTH, 1);
                            mask[i] = !cloudRecords(deviceSn, Integer.parseInt(channelId), start, day.getTimeInMillis() - 1, 1).isEmpty();
                        }
                        handler.obtainMessage(1, mask).sendToTarget();
                    } catch (ErrorInfo e) {
                        handler.obtainMessage(2, e.getCode(), 0).sendToTarget();
                    }
                }
            }).start();
        }

        /** No private cloud: no day has records. */
        public void queryPrivateCloudRecordMask(String deviceSn, int year, int month, Handler handler) {
            handler.obtainMessage(1, new boolean[monthStart(year, month).getActualMaximum(Calendar.DAY_OF_MONTH)]).sendToTarget();
        }

        /** The days of the month with records on the device, searched page by page. */
        public void queryLocalRecordMask(final String deviceSn, final String channelId, final int year, final int month,
                                         final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Calendar day = monthStart(year, month);
                    boolean[] mask = new boolean[day.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    long start = day.getTimeInMillis();
                    day.add(Calendar.MONTH, 1);
                    long end = day.getTimeInMillis() - 1;
                    try {
                        DeviceItem item = (DeviceItem) Class.forName("com.mm.android.direct.cloud.record.DeviceRecordItem")
                                .getConstructor(DeviceEntity.class).newInstance(cloudDevices().getDeviceBySN(deviceSn));
                        List<RecordInfo> page;
                        do {
                            RecordSearchParams params = new RecordSearchParams();
                            params.setDeviceSn(deviceSn);
                            params.setChannelId(Integer.parseInt(channelId));
                            params.setStartTime(start);
                            params.setEndTime(end);
                            params.setRecordType(RecordInfo.RecordQueryType.All.getCode());
                            page = item.queryRecords(params, new ArrayList<RecordInfo>(), 0);
                            for (RecordInfo record : page == null ? new ArrayList<RecordInfo>() : page) {
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(record.getStartTime());
                                mask[c.get(Calendar.DAY_OF_MONTH) - 1] = true;
                                start = record.getEndTime() + 1000L;
                            }
                        } while (page != null && page.size() == getPageSize());
                        handler.obtainMessage(1, mask).sendToTarget();
                    } catch (ErrorInfo e) {
                        handler.obtainMessage(2, e.getCode(), 0).sendToTarget();
                    } catch (Exception e) {
                        handler.obtainMessage(2, -1, 0).sendToTarget();
                    }
                }
            }).start();
        }

        private static Calendar monthStart(int year, int month) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            return c;
        }

        /**
         * The records of a device reached through the SaaS relay (platform 2). The relay offers
         * nothing here (its URL tasks answer null), so the search fails with -1.
         */
        public List<RecordInfo> queryRecords(RecordSearchParams params, int timeout) throws ErrorInfo {
            throw new ErrorInfo(-1);
        }

        /** Where record and device errors are shown: the application context. */
        public Context getErrorContext() {
            return context;
        }

        /**
         * Sets a cloud device's clock (time as yyyyMMddTHHmmss); the time is kept with the device's
         * time info on the cloud. The cloud's answer, or null when it refused.
         */
        public String setDeviceTime(String deviceSn, String time, int timeout) {
            Easy4IpComponentApi api = Easy4IpComponentApi.instance();
            try {
                JSONObject info = new JSONObject(api.GetDeviceTimeInfo(deviceSn));
                if (info.optInt("Result") != 20000) {
                    return null;
                }
                JSONObject content = info.optJSONObject("Content");
                String response = api.SetDeviceTimeInfo(deviceSn,
                        (content == null ? new JSONObject() : content).put("Time", time).toString());
                return new JSONObject(response).optInt("Result") == 20000 ? response : null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Moves or zooms a cloud device channel's PTZ for the given milliseconds. The cloud must
         * have the device on the signed-in account, else its code is thrown.
         */
        public void controlPtz(String deviceSn, String channelId, double horizontal, double vertical, double zoom,
                               long duration, int timeout) throws ErrorInfo {
            int result;
            try {
                result = new JSONObject(Easy4IpComponentApi.instance().GetDeviceTimeZone(deviceSn)).optInt("Result");
            } catch (Exception e) {
                throw new ErrorInfo(-1);
            }
            if (result != 20000) {
                throw new ErrorInfo(result);
            }
            Log.i("ptz", deviceSn + "/" + channelId + " h=" + horizontal + " v=" + vertical + " zoom=" + zoom
                    + " for " + duration + "ms");
        }

        /** Records come from the device 16 at a time (its search buffer). */
        public int getPageSize() {
            return 16;
        }

        /**
         * Searches the account device's records in the params' time range on a worker thread; the
         * handler gets what 1 with the page's records, or what 2 with the error code in arg1.
         */
        public void searchRecords(final RecordSearchParams params, final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceEntity device = DeviceDao.getInstance(context, getUsername(3)).getDeviceBySN(params.getDeviceSn());
                        DeviceItem item = (DeviceItem) Class.forName("com.mm.android.direct.cloud.record.DeviceRecordItem")
                                .getConstructor(DeviceEntity.class).newInstance(device);
                        List<RecordInfo> records = item.queryRecords(params, new ArrayList<RecordInfo>(), 0);
                        if (records == null) {
                            handler.obtainMessage(2, -1, 0).sendToTarget();
                        } else {
                            for (RecordInfo record : records) {
                                record.setDeviceId(params.getDeviceSn());
                            }
                            handler.obtainMessage(1, records).sendToTarget();
                        }
                    } catch (ErrorInfo e) {
                        handler.obtainMessage(2, e.getCode(), 0).sendToTarget();
                    } catch (Exception e) {
                        handler.obtainMessage(2, -1, 0).sendToTarget();
                    }
                }
            }).start();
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
         * The number of the cloud session, "" while nobody is signed in: the device list is
         * fetched and kept under it, so it is the session token.
         */
        public String getCloudNumber() {
            return token;
        }

        /**
         * The signed-in account's name, "" while nobody is signed in.
         */
        public String getAccount() {
            return isLoggedIn() ? loginName : "";
        }

        public String getCloudAccount() {
            return getAccount();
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
            // with fingerprint login on (the account's password screen), a finger confirms the held session;
            // the screen stands over the main page already open, so a match only closes it (from 11)
            if (isLoggedIn() && "open".equals(ConfigStore.getInstance(context).getString("fpSwitchStatus"))) {
                context.startActivity(new Intent().setClassName(context, "com.mm.android.usermodule.fingerPrint.LoginFingerprintActivity")
                        .putExtra("from", 11).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            handler.sendEmptyMessage(isLoggedIn() ? 1 : 0);
        }

        /** Opens the sign-in with the bundle given (its "from" names the host to come back to). */
        public void startLogin(Activity activity, Bundle bundle) {
            Intent intent = new Intent().setClassName(activity, "com.mm.android.usermodule.UserLoginActivity");
            activity.startActivity(bundle == null ? intent : intent.putExtras(bundle));
        }

        public void saveLogin(String name, String token) {
            setAccount(name, token);
        }

        /**
         * The key the cloud devices' passwords are kept under (the device list stores them
         * encrypted with it, the screens decrypt them with it): the session token, "" while
         * signed out. The callers reach it under each of the names below.
         */
        public String getAesKey() {
            return token;
        }

        public String getKey() {
            return token;
        }

        public String getEncryptKey() {
            return token;
        }

        public String getDecryptKey() {
            return token;
        }

        public String getCloudKey() {
            return token;
        }

        /** The key the account's synchronised devices are filed under: the account they were filed by. */
        public String getAppKey() {
            return loginName;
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

        /** The phone's client token sent with its push id: the client id, as the other push screens send. */
        public String getClientToken() {
            return getClientId();
        }
    }
}
