/*
 * Manages logins to remote devices through a name-resolution and P2P layer, picking relay servers
 * from the app's region code and the device language. A lazily built singleton attaches itself as
 * a login listener and registers servers with the resolver when it is first created. initialize
 * must then supply the context, seed the files directory from bundled assets and start the P2P
 * layer. Login parameters are built either from local device records or from cloud-database
 * entities, whose ids are shifted by 1000000 so both kinds share one id space. When a login
 * completes, onDeviceRealLogin records the mapped port, checks device type and firmware, and
 * refreshes stored channel names, VTO flags and multi-play support, while logout and disconnect
 * events go to the registered result listeners.
 */
package com.mm.device.login.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.provider.ProviderManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.entity.DevConfigParam;
import com.mm.entity.DevConfigResult;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.common.util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements ILoginListener so LoginManager calls back into it; the constructor attaches the
 * instance, so callbacks can arrive as soon as getInstance first runs.
 */
public class DeviceLoginHelper implements ILoginListener {
    /**
     * Set on the first getInstance call and never cleared.
     */
    private static DeviceLoginHelper instance = null;
    /**
     * Result listeners told of logout and disconnect events; duplicates are not checked, so a
     * listener added twice is called twice and remove drops only one copy.
     */
    private ArrayList<DdnsResultListener> listeners;
    /**
     * Stays null until initialize runs; onDeviceRealLogin needs it for shared preferences and the
     * cloud device DAO.
     */
    private Context context;
    /**
     * True while the TM-region server is the one registered by this class; switchServer compares
     * it with the current region so it re-registers only on a change.
     */
    private boolean useTmServer;

    /**
     * Registers the region-chosen server first, then the default server and an app-service entry,
     * so in the TM region both P2P servers are known to the resolver; SSL is switched on last.
     */
    private DeviceLoginHelper() {
        LoginManager.instance().attachListener(this);
        listeners = new ArrayList<>();
        // The region code is derived from the country code, and only the exact string TM selects
        // the alternate server.
        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
            useTmServer = true;
            INameSolution.instance().AddP2PInfo("p2p-tu.easy4ipcloud.com",
                    "QY7TTVJ7vg-140410_Q-See", "www.q-seeqcview.com:443", 8800);
            INameSolution.instance().setEasy4ipCloud("p2p-tu.easy4ipcloud.com");
        } else {
            useTmServer = false;
            INameSolution.instance().AddP2PInfo("qseeqcview.com",
                    "QY7TTVJ7vg-140410_Q-See", "www.q-seeqcview.com:443", 8800);
            INameSolution.instance().setEasy4ipCloud("qseeqcview.com");
        }
        INameSolution.instance().AddP2PInfo("qseeqcview.com", "QY7TTVJ7vg-140410_Q-See",
                "www.q-seeqcview.com:443", 8800);
        INameSolution.instance().AddP2PInfo("appservice.q-seeplus.com:12378", "",
                "appservice.q-seeplus.com:12378", 443);
        INameSolution.instance().setAppService("app.q-seeplus.com", 443);
        INameSolution.instance().setUseSSL(true);
    }

    /**
     * Copies an asset path recursively: a path whose listing is empty is treated as a file and
     * written to targetDirectory itself, otherwise each child goes to the matching child path, so
     * install/a/b lands at target/a/b. Listing failures are rethrown as IllegalArgumentException.
     */
    private void copyAssets(AssetManager assetManager, String resourcePath, File targetDirectory, boolean forceOverwrite) {
        try {
            String[] assets = assetManager.list(resourcePath);
            if (assets.length == 0) {
                copyAssetFile(assetManager, resourcePath, targetDirectory, forceOverwrite);
            } else {
                for (String asset : assets) {
                    copyAssets(assetManager, resourcePath + "/" + asset, new File(targetDirectory + "/" + asset), forceOverwrite);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not get assets from directory " + resourcePath, e);
        }
    }

    /**
     * Syncs the stored multi-play flag with what the device reports; it returns without change
     * when the record is missing or the query fails within its 5-second timeout.
     */
    private void updateMultiPlay(LoginHandle handle) {
        int playNum;
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.valueOf(handle.deviceId));
        if (deviceInfo != null) {
            boolean isEnabled = deviceInfo.isEnabled();
            // Read before any update, so channels are rebuilt below with the stored play count.
            playNum = deviceInfo.getPlayNum();
        } else {
            return;
        }
        SDK_MULTIPLAY_EN stMultiPlayEn = new SDK_MULTIPLAY_EN();
        if (!INetSDK.QuerySystemInfo(handle.handle, 257, stMultiPlayEn, 5 * 1000)) {
            return;
        }
        // Any positive nEnable counts as support; zero or negative does not.
        boolean isSuportMore = stMultiPlayEn.nEnable > 0 ? true : false;
        // Writes only on a change, so repeated logins giving the same answer touch neither the
        // device nor its channels.
        if (deviceInfo.isEnabled() != isSuportMore) {
            deviceInfo.setEnabled(isSuportMore);
            DeviceDao2.getInstance().updateDevice(deviceInfo);
            ChannelDao2.getInstance().insertChannelsForDevice(deviceInfo, playNum);
        }
    }

    private void initChannelNames(LoginHandle loginInfo, String type) {
        boolean isVto = type.contains("VTO");
        int channelNo = loginInfo.channelNumber;
        // A zero or negative channel count leaves names and VTO flags untouched.
        if (channelNo <= 0) {
            return;
        }
        String chns[] = new String[channelNo];
        for (int i = 0; i < chns.length; i++) {
            // Locale.US keeps the digits ASCII and %02d pads to two places, so with 12 channels
            // the first name ends in 01, while a channel 100 would print as 100.
            chns[i] = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1);
        }
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.valueOf(loginInfo.deviceId));
        if (deviceInfo == null) {
            return;
        }
        int oldChannelNo = deviceInfo.getPlayNum();
        // Names are rewritten only when the count differs from the stored play count, so names
        // kept under an unchanged count survive a new login.
        if (oldChannelNo != channelNo) {
            ChannelDao2.getInstance().syncChannelNames(Integer.valueOf(loginInfo.deviceId).intValue(), chns);
        }
        // Only single-channel devices get the VTO flag, written on the device record and on its
        // channel 0.
        if (channelNo == 1) {
            DeviceDao2.getInstance().updateHasVTO(isVto ? 1 : 0, Integer.valueOf(loginInfo.deviceId).intValue());
            ChannelDao2.getInstance().setVtoFlag(isVto ? 1 : 0, Integer.valueOf(loginInfo.deviceId).intValue(), 0);
        }
    }

    /**
     * A true result makes onDeviceRealLogin refuse the login; false lets it continue. The device
     * type text from the version query is appended to the caller's buffer, which stays empty if
     * the method returns before that query succeeds.
     */
    public static boolean checkDeviceSupport(LoginHandle loginInfo, StringBuffer type) {
        String com = OEMMoudle.instance().getIdentifier();
        // The KL identifier returns false before any device query is made.
        if ("KL".equals(com)) {
            return false;
        }
        SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();
        // Version query with a 5-second timeout; on failure the method returns false.
        if (!INetSDK.QueryDevState(loginInfo.handle, 15, version, 5 * 1000)) {
            return false;
        }
        type.append(ByteUtils.bytesToString(version.szDevType));
        DevConfigParam param = new DevConfigParam();
        param.command = 1;
        param.channel = 0;
        DevConfigResult result = new DevConfigResult();
        result.results = new Object[1];
        result.results[0] = new SDKDEV_SYSTEM_ATTR_CFG();
        // The dispatcher's return value is not checked; byDevType is read from whatever the result
        // slot holds afterwards.
        ConfigDispatcher.getInstance().getDevConfig(loginInfo.handle, param, result);
        byte devType = ((SDKDEV_SYSTEM_ATTR_CFG) result.results[0]).byDevType;
        // Only these two types are written back to the handle's dvrType.
        if (devType == 31 || devType == 46) {
            loginInfo.dvrType = devType;
        }
        // These device types go on to the software version check
        switch (devType) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 25:
            case 27:
            case 28:
            case 31:
            case 32:
            case 42:
            case 43:
            case 46: {
                // Decision order: a version containing KL returns true; otherwise identifier DH
                // returns false; otherwise, if getIsIdentifier parses as true, the result is true
                // only when the version lacks the identifier, so identifier AB with AB in the
                // version gives false. Boolean.parseBoolean treats anything but a case-insensitive
                // true as false.
                String version_str = ByteUtils.bytesToString(version.szSoftWareVersion);
                if (version_str.contains("KL")) {
                    return true;
                } else if ("DH".equals(com)) {
                    return false;
                } else if (Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier())) {
                    if (version_str.contains(com)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
            // Type 26 returns true without looking at the version text.
            case 26: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Lazy and unsynchronized; the first call runs the constructor, which attaches the listener
     * and registers servers.
     */
    public static DeviceLoginHelper getInstance() {
        if (instance == null) {
            instance = new DeviceLoginHelper();
            return instance;
        }
        return instance;
    }

    /**
     * An existing target is kept unless forceOverWrite is set, and parent directories are created
     * first. Data is copied in 10 KB chunks until read returns -1, and IO failures are rethrown as
     * IllegalArgumentException naming the target.
     */
    private void copyAssetFile(AssetManager assetManager, String assetFilePath, File targetFile, boolean forceOverWrite) {
        if (targetFile.exists() && !forceOverWrite) {
            return;
        }
        targetFile.getParentFile().mkdirs();
        try {
            InputStream in = new BufferedInputStream(assetManager.open(assetFilePath,
                    AssetManager.ACCESS_STREAMING));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buf = new byte[10 * 1024];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not write file to " + targetFile, e);
        }
    }

    /**
     * Unlike initChannelNames, writes the device VTO flag whatever the channel count and leaves
     * channel rows alone; a missing record is a no-op.
     */
    private void updateVtoType(LoginHandle loginInfo, String type) {
        boolean isVto = type.contains("VTO");
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.valueOf(loginInfo.deviceId));
        if (deviceInfo == null) {
            return;
        }
        DeviceDao2.getInstance().updateHasVTO(isVto ? 1 : 0, Integer.valueOf(loginInfo.deviceId).intValue());
    }

    /**
     * Compares only the language code of the default locale, so vi with any country counts.
     */
    private boolean isVietnamese() {
        if (Locale.getDefault().getLanguage() == null) {
            return false;
        }
        return Locale.getDefault().getLanguage().trim().equals("vi");
    }

    /**
     * Type 1 selects a second server; 0, 2, 4 and any other value use the default one. The raw
     * resolver response and the same serverType go to DdnsResponseParser, which fills lst and
     * supplies the return value.
     */
    public int getDeviceList(String userName, String token, int serverType, List<DeviceInfo> lst) {
        String strServer = "www.q-seeqcview.com:443";
        switch (serverType) {
            case 0:
            case 2:
                strServer = "www.q-seeqcview.com:443";
                break;
            case 1:
                strServer = "www.quickddns.com:443";
                break;
            case 4:
                strServer = "www.q-seeqcview.com:443";
                break;
            default:
                break;
        }

        String response = INameSolution.instance().GetDeviceList(strServer, userName, token);
        return DdnsResponseParser.getInstance().parseResponse(response, lst, serverType);
    }

    /**
     * Builds parameters for a cloud-database entity: the password is decrypted with token as key
     * and login type 0 uses the SN as sequence. Integer.valueOf throws NumberFormatException for a
     * non-numeric port.
     */
    public LoginParam buildLoginParam(DeviceEntity device, String token) {
        LoginParam deviceInfo = new LoginParam();
        // Entity ids are offset by 1000000 to keep them apart from local device ids
        deviceInfo.deviceID = String.valueOf(device.getId() + 1000000);
        deviceInfo.user = device.getUserName();
        deviceInfo.passWord = Easy4IpComponentApi.instance().AesDecrypt256(token, device.getPassWord());
        deviceInfo.port = Integer.valueOf(device.getPort());
        deviceInfo.loginType = 0;
        deviceInfo.deviceSequence = device.getSN();
        // In a vi locale a single server is listed, otherwise two tried in order; the TM region
        // puts its server first, and outside TM both entries are the default server.
        if (isVietnamese()) {
            if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
            } else {
                deviceInfo.p2pServer = new String[]{"qseeqcview.com"};
            }
        } else {
            if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
            } else {
                deviceInfo.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
            }
        }
        return deviceInfo;
    }

    /**
     * Maps the stored state to a login type: states 0 and 4 act alike, type 3 with a valid SN and
     * type 0 otherwise, both with P2P servers; states 1 and 2 give type 1 and state 3 type 2, each
     * with the SN as domain. Any other state sets neither type nor address.
     */
    public LoginParam buildDeviceLoginParam(DeviceInfo device) {
        LoginParam deviceInfo = new LoginParam();
        deviceInfo.deviceID = String.valueOf(device.getId());
        deviceInfo.user = device.getUsername();
        deviceInfo.passWord = device.getPassword();
        deviceInfo.port = Integer.valueOf(device.getPort());

        switch (device.getState()) {
            case 0: {
                if (DeviceInfo.isValidSn(device.getSn())) {
                    deviceInfo.loginType = 3;
                    deviceInfo.deviceSequence = device.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                } else {
                    deviceInfo.loginType = 0;
                    deviceInfo.deviceSequence = device.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                }
                break;
            }
            case 1:
            case 2: {
                deviceInfo.loginType = 1;
                // For these states the SN field carries the address used as domain.
                deviceInfo.domain = device.getSn();
                break;
            }
            case 3: {
                deviceInfo.loginType = 2;
                deviceInfo.domain = device.getSn();
                break;
            }
            case 4: {
                if (DeviceInfo.isValidSn(device.getSn())) {
                    deviceInfo.loginType = 3;
                    deviceInfo.deviceSequence = device.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                } else {
                    deviceInfo.loginType = 0;
                    deviceInfo.deviceSequence = device.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            deviceInfo.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            deviceInfo.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                }
                break;
            }
        }
        return deviceInfo;
    }

    /**
     * Re-reads the region and registers its server only when the region no longer matches
     * useTmServer, so repeated calls within one region do nothing; earlier registrations are not
     * removed here.
     */
    public void switchServer() {
        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
            if (useTmServer) {
                return;
            }
            useTmServer = true;
            INameSolution.instance().AddP2PInfo("p2p-tu.easy4ipcloud.com",
                    "QY7TTVJ7vg-140410_Q-See", "www.q-seeqcview.com:443", 8800);
            INameSolution.instance().setEasy4ipCloud("p2p-tu.easy4ipcloud.com");
        } else {
            if (!useTmServer) {
                return;
            }
            useTmServer = false;
            INameSolution.instance().AddP2PInfo("qseeqcview.com",
                    "QY7TTVJ7vg-140410_Q-See", "www.q-seeqcview.com:443", 8800);
            INameSolution.instance().setEasy4ipCloud("qseeqcview.com");
        }
    }

    /**
     * Device ids are passed as decimal strings, the form the login parameters use.
     */
    public void logoutDevice(int deviceId) {
        LoginManager.instance().logout(String.valueOf(deviceId));
    }

    /**
     * Must run before any login callback because onDeviceRealLogin reads context. When no
     * configuration file exists in the files directory, the install assets are copied there with
     * overwrite, then the P2P layer starts on that directory.
     */
    public void initialize(Context context) {
        this.context = context;
        File oldConfFile = context.getFilesDir();
        File configFile = context.getFilesDir();
        File newConfigFile = null;
        try {
            newConfigFile = context.getFileStreamPath("configuration");
        } catch (Exception e) {
        }
        if (newConfigFile == null || !newConfigFile.exists()) {
            // The contents of install land directly in the files directory, so install/x becomes
            // files/x.
            copyAssets(context.getAssets(), "install", configFile, true);
        }
        // Runs after the copy so startup sees the seeded files.
        INameSolution.instance().P2PStartup(oldConfFile.getAbsolutePath());
    }

    /**
     * Not synchronized; the dispatch loops iterate this list, so adding or removing a listener
     * inside a callback throws ConcurrentModificationException.
     */
    public void addListener(DdnsResultListener listener) {
        listeners.add(listener);
    }

    /**
     * Queries only when one or two servers are given. Null, none or three or more servers return
     * false without a query. The second server is asked only when the first returns nonzero, and any nonzero
     * result means offline.
     */
    public boolean isOnlineOnAnyServer(String sn, String... p2pServer) {
        if (p2pServer == null) {
            return false;
        }
        if (p2pServer.length == 1) {
            return INameSolution.instance().isDeviceOnline(sn, p2pServer[0]) == 0;
        }
        if (p2pServer.length == 2) {
            int ret = INameSolution.instance().isDeviceOnline(sn, p2pServer[0]);
            if (ret == 0) {
                return true;
            } else {
                ret = INameSolution.instance().isDeviceOnline(sn, p2pServer[1]);
                if (ret == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Decrypts the stored password with token and requests a handle; unlike loginDevice it neither
     * checks the handle nor writes anything back, and the resolved-address buffer is discarded.
     */
    public LoginHandle loginDeviceByEntity(DeviceEntity dao, String token) {
        DeviceInfo deviceInfo = dao.toDevice();
        String pwd = Easy4IpComponentApi.instance().AesDecrypt256(token, deviceInfo.getPassword());
        deviceInfo.setPassword(pwd);
        // The password is masked in the log line.
        LogHelper.d("blue", "Push Device Pwd1: ***", null);
        DeviceLoginInfo info = createLoginInfo(deviceInfo);
        char[] realIp = new char[256];
        LoginHandle ret = INameSolution.instance().GetDeviceHandle(info, realIp);
        return ret;
    }

    /**
     * On success copies the caller's fields onto the stored record, may reset its state from the
     * resolved address, saves it and refreshes the resolver's pre-login entry built from the saved
     * record.
     */
    public LoginHandle loginDevice(DeviceInfo deviceInfo) {
        DeviceLoginInfo info = createLoginInfo(deviceInfo);
        char[] realIp = new char[256];
        LoginHandle ret = INameSolution.instance().GetDeviceHandle(info, realIp);
        // A handle of 0 means failure and returns before the database is touched.
        if (ret.handle == 0) {
            return ret;
        }
        // String.trim removes every edge character at or below a space, which drops the NUL
        // characters left in the unused part of the 256-char buffer.
        String ip = new String(realIp).trim();
        DeviceInfo storedDevice = DeviceDao2.getInstance().getDeviceById(deviceInfo.getId());
        // A record deleted meanwhile is not recreated; the handle is still returned.
        if (storedDevice == null) {
            return ret;
        }
        storedDevice.setIp(deviceInfo.getIp());
        storedDevice.setSn(deviceInfo.getSn());
        storedDevice.setPort(deviceInfo.getPort());
        storedDevice.setUsername(deviceInfo.getUsername());
        storedDevice.setPassword(deviceInfo.getPassword());
        storedDevice.setChannelCount(deviceInfo.getChannelCount());
        storedDevice.setType(deviceInfo.getType());
        // A resolved address equal to either P2P server name sets state 0, so the next
        // createLoginInfo takes the state-0 path.
        if ("qseeqcview.com".equals(ip) || "p2p-tu.easy4ipcloud.com".equals(ip)) {
            storedDevice.setState(0);
        } else if ("qseeqcview.com".equals(ip)) {
            storedDevice.setState(4);
        }
        DeviceDao2.getInstance().updateDevice(storedDevice);
        INameSolution.instance().updatePreLoginDevice(createLoginInfo(storedDevice));
        return ret;
    }

    public void removeListener(DdnsResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same state mapping as buildDeviceLoginParam, but the P2P states also set the default server
     * as domain and group 1 sets isNetSDKOpt to 1. States outside 0 to 4 leave type and addresses
     * unset.
     */
    public DeviceLoginInfo createLoginInfo(DeviceInfo deviceInfo) {
        DeviceLoginInfo info = new DeviceLoginInfo();
        info.deviceID = String.valueOf(deviceInfo.getId());
        info.user = deviceInfo.getUsername();
        info.passWord = deviceInfo.getPassword();
        info.port = Integer.valueOf(deviceInfo.getPort());
        if (deviceInfo.getGroupId() == 1) {
            info.isNetSDKOpt = 1;
        }
        switch (deviceInfo.getState()) {
            case 0: {
                if (DeviceInfo.isValidSn(deviceInfo.getSn())) {
                    info.LoginDeviceType = 3;
                    info.deviceSequence = deviceInfo.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                    info.domain = "www.q-seeqcview.com:443";
                } else {
                    info.LoginDeviceType = 0;
                    info.deviceSequence = deviceInfo.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                    info.domain = "www.q-seeqcview.com:443";
                }

            }
            break;
            case 1:
            case 2: {
                info.LoginDeviceType = 1;
                info.domain = deviceInfo.getSn();

            }
            break;

            // State 4 first fills the type-0 fields, then the SN check below overwrites every one
            // of them, so it ends exactly as state 0 does.
            case 4:
                info.LoginDeviceType = 0;
                info.deviceSequence = deviceInfo.getSn();
                if (isVietnamese()) {
                    if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                        info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                    } else {
                        info.p2pServer = new String[]{"qseeqcview.com"};
                    }
                } else {
                    if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                        info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                    } else {
                        info.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                    }
                }
                info.domain = "www.q-seeqcview.com:443";

                if (DeviceInfo.isValidSn(deviceInfo.getSn())) {
                    info.LoginDeviceType = 3;
                    info.deviceSequence = deviceInfo.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                    info.domain = "www.q-seeqcview.com:443";
                } else {
                    info.LoginDeviceType = 0;
                    info.deviceSequence = deviceInfo.getSn();
                    if (isVietnamese()) {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com"};
                        }
                    } else {
                        if ("TM".equals(ProviderManager.getAppProvider().getRegionCode(ProviderManager.getAppProvider().getCountryCode()))) {
                            info.p2pServer = new String[]{"p2p-tu.easy4ipcloud.com", "qseeqcview.com"};
                        } else {
                            info.p2pServer = new String[]{"qseeqcview.com", "qseeqcview.com"};
                        }
                    }
                    info.domain = "www.q-seeqcview.com:443";
                }

                break;

            case 3: {
                info.LoginDeviceType = 2;
                info.domain = deviceInfo.getSn();
                break;
            }
        }
        return info;
    }

    public void logoutAllDevices() {
        LoginManager.instance().logoutAllDevice();
    }

    @Override
    public void onBeforeLogout(String s) {
        for (DdnsResultListener listener : listeners) {
            if (listener != null) {
                listener.onError(s);
            }
        }
    }

    @Override
    public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle, String s) {
        // Ids from 1000000 up belong to entities of the cloud database
        if (Integer.valueOf(loginInfo.deviceId).intValue() >= 1000000) {
            // The DAO is opened for the account username, and id 1000007 looks up entity 7.
            DeviceEntity deviceEntity = DeviceDao.getInstance(context, ProviderManager.getAccountProvider().getUsername(3)).getDeviceById(Integer.valueOf(loginInfo.deviceId).intValue() - 1000000);
            if (deviceEntity != null) {
                // Stores the login's device port under the SN in the mapport preferences; commit
                // writes synchronously.
                android.content.SharedPreferences preferences = context.getSharedPreferences("mapport", Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(deviceEntity.getSN(), loginInfo.devicePort);
                editor.commit();
            }

            return true;
        }
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(Integer.valueOf(loginInfo.deviceId));
        if (deviceInfo == null) {
            // An unknown local id still accepts the login, without storing a port.
            return true;
        }
        android.content.SharedPreferences preferences = context.getSharedPreferences("mapport", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(deviceInfo.getSn(), loginInfo.devicePort);
        editor.commit();
        StringBuffer type = new StringBuffer();
        if (deviceInfo.getGroupId() == 1) {
            // type is still empty here, so updateVtoType records 0 for group 1 devices.
            updateVtoType(loginHandle, type.toString());
            return true;
        }
        if (deviceInfo.getGroupId() == 2) {
            return true;
        }
        // A true result rejects the login: the handle gets an error code and no channel or
        // multi-play update runs.
        if (checkDeviceSupport(loginHandle, type)) {
            loginHandle.errorCode = 0x8000004F;
            return false;
        }
        // type now holds the device type text from checkDeviceSupport, which decides the VTO flag
        // in initChannelNames.
        initChannelNames(loginHandle, type.toString());
        updateMultiPlay(loginHandle);
        return true;
    }

    @Override
    public void onDisConnect(String s, int i, String s1) {
        for (DdnsResultListener listener : listeners) {
            if (listener != null) {
                listener.onDomainResolved(s, i, s1);
            }
        }
    }
}
