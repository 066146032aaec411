// Stands in for the device SDK (com.company.NetSDK): a plain device on this machine. Its address,
// port, serial, user, password, channel count, caps, scenes and lock keys come from device.properties;
// a login checks the credentials against them, a config or state that is set is kept per device, kind
// and channel and comes back on the next get, and a record search answers from the query's channel and
// time (a picture search with the pictures taken in it); a picture record downloads as a small picture.
package com.company.NetSDK;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Answers every call in memory, without any network traffic, where the device library talks to a
 * real device. One counter hands out the handles for logins, searches, record finds, downloads and
 * attaches, so no two handles of any kind are equal. Most calls first pass online(), which sets
 * the last error for a handle that is not logged in. Configs and states are stored under text keys
 * as deep copies and merged back into the caller's structure by fill(). Out-parameter Integers are
 * written in place through setInt().
 */
public class INetSDK {
    static final int NET_NETWORK_ERROR = 0x80000002;
    static final int NET_INVALID_HANDLE = 0x80000004;
    static final int NET_ILLEGAL_PARAM = 0x80000007;
    static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    static final int NET_LOGIN_ERROR_USER = 0x80000065;
    static final int NET_ERROR_MODIFY_PASSWORD = 0x80000096;

    private static final Properties settings = loadSettings();
    private static final Gson gson = new Gson();
    private static final Set<Long> logins = new HashSet<>();
    private static final Map<String, Object> store = new HashMap<>();
    private static final Map<Long, List<NET_TIME[]>> finds = new HashMap<>();
    private static long nextHandle = 1;
    private static volatile int lastError;
    private static String password = settings.getProperty("password");
    /** The cloud access and upgrade check chosen when the device was initialised (2 on, 1 off). */
    private static byte netAccess;
    private static byte upgradeCheck;
    private static CB_fMessageCallBack messageCallBack;

    private static Properties loadSettings() {
        Properties p = new Properties();
        try (InputStream in = INetSDK.class.getResourceAsStream("device.properties")) {
            if (in != null) {
                p.load(in);
                return p;
            }
        } catch (Exception e) {
        }
        for (String path : new String[]{"stubs/java/com/company/NetSDK/device.properties",
                "../stubs/java/com/company/NetSDK/device.properties"}) {
            if (new File(path).exists()) {
                try (InputStream in = new FileInputStream(path)) {
                    p.load(in);
                } catch (Exception e) {
                }
                break;
            }
        }
        return p;
    }

    public static String setting(String key) {
        return settings.getProperty(key, "");
    }

    static int intSetting(String key) {
        try {
            return Integer.parseInt(setting(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int GetLastError() {
        return lastError;
    }

    private static boolean fail(int error) {
        lastError = error;
        return false;
    }

    private static synchronized boolean online(long handle) {
        if (!logins.contains(handle)) {
            return fail(NET_INVALID_HANDLE);
        }
        lastError = 0;
        return true;
    }

    /** The address is the device's own, or its serial as a name solved to it. */
    public static synchronized long LoginEx2(String ip, int port, String user, String pwd, int specCap, Object capParam,
                                             NET_DEVICEINFO_Ex deviceInfo, Integer error) {
        int code = 0;
        boolean known = setting("address").equals(ip) || setting("serial").equalsIgnoreCase(ip) || "localhost".equalsIgnoreCase(ip);
        if (!known || port != intSetting("port")) {
            code = NET_NETWORK_ERROR;
        } else if (!setting("user").equals(user) && !(setting("user") + pwd).equals(user)) {
            // neither its user nor, as an alarm host is addressed, its user followed by the password
            code = NET_LOGIN_ERROR_USER;
        } else if (password == null || !password.equals(pwd)) {
            code = NET_LOGIN_ERROR_PASSWORD;
        }
        setInt(error, code);
        if (code != 0) {
            fail(code);
            return 0;
        }
        long handle = nextHandle++;
        logins.add(handle);
        lastError = 0;
        if (deviceInfo != null) {
            deviceInfo.nChanNum = intSetting("channels");
            deviceInfo.nAlarmInPortNum = intSetting("alarmIn");
            deviceInfo.nAlarmOutPortNum = intSetting("alarmOut");
        }
        return handle;
    }

    public static synchronized boolean Logout(long handle) {
        return logins.remove(handle) || fail(NET_INVALID_HANDLE);
    }

    public static synchronized void Cleanup() {
        logins.clear();
    }

    /**
     * The mode and its parameter are ignored in this stub, while the device library applies them
     * to its own behaviour.
     */
    public static void SetOptimizeMode(int mode, Object param) {
    }

    /**
     * Only a null parameter is refused here; the network timeouts and retries it carries are never
     * applied.
     */
    public static boolean SetNetworkParam(NET_PARAM param) {
        return param != null || fail(NET_ILLEGAL_PARAM);
    }

    /**
     * The callback is stored but never called in this stub, so no alarm or event messages ever
     * arrive, unlike the device library, which delivers device messages through it.
     */
    public static void SetDVRMessCallBack(CB_fMessageCallBack callBack) {
        messageCallBack = callBack;
    }

    public static synchronized boolean SetDeviceMode(long handle, int type, int value) {
        if (!online(handle)) {
            return false;
        }
        store.put("mode/" + type, value);
        return true;
    }

    /** The same with the value boxed (the record search passes its playback type as an Integer). */
    public static synchronized boolean SetDeviceMode(long handle, int type, Object value) {
        if (!online(handle)) {
            return false;
        }
        store.put("mode/" + type, value);
        return true;
    }

    /**
     * Only the handle and the channel are checked; no key frame is requested from any stream.
     */
    public static boolean MakeKeyFrame(long handle, int channel, int subType) {
        return online(handle) && channelOk(channel);
    }

    /**
     * Only the handle and the channel are checked; the command and its parameters are dropped and
     * no camera moves.
     */
    public static boolean SDKPTZControl(long handle, int channel, int command, int param1, int param2, byte param3, boolean stop) {
        return online(handle) && channelOk(channel);
    }

    private static boolean channelOk(int channel) {
        return (channel >= -1 && channel < intSetting("channels")) || fail(NET_ILLEGAL_PARAM);
    }

    // ---- configs and states kept per device, kind and channel ----

    private static synchronized boolean get(long handle, String key, Object out) {
        if (!online(handle)) {
            return false;
        }
        if (out == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        Object stored = store.get(key);
        if (stored != null) {
            fill(out, copyOf(stored));
        }
        return true;
    }

    private static synchronized boolean set(long handle, String key, Object in) {
        if (!online(handle)) {
            return false;
        }
        if (in == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        store.put(key, copyOf(in));
        return true;
    }

    /**
     * The waitTime arguments of this class are ignored throughout; every answer comes back at once
     * from memory.
     */
    public static boolean GetDevConfig(long handle, int command, int channel, Object out, Integer error, int waitTime) {
        boolean ok = get(handle, "dev/" + command + "/" + channel, out);
        setInt(error, ok ? 0 : lastError);
        return ok;
    }

    /** An MMS config (SDKDEV_MMS_CFG[]) with an empty receiver among those it counts is refused. */
    public static boolean SetDevConfig(long handle, int command, int channel, Object in, int waitTime) {
        if (in instanceof SDKDEV_MMS_CFG[] && ((SDKDEV_MMS_CFG[]) in).length > 0) {
            SDKDEV_MMS_CFG mms = ((SDKDEV_MMS_CFG[]) in)[0];
            for (int i = 0; i < Math.min(mms.dwReceiverNum, mms.SZReceiver.length); i++) {
                if (mms.SZReceiver[i][0] == 0) {
                    return fail(NET_ILLEGAL_PARAM);
                }
            }
        }
        return set(handle, "dev/" + command + "/" + channel, in);
    }

    public static boolean GetConfig(long handle, int type, int channel, Object out, int waitTime, Object reserved) {
        return get(handle, "cfg/" + type + "/" + channel, out);
    }

    public static boolean SetConfig(long handle, int type, int channel, Object in, int waitTime, Integer restart, Object reserved) {
        return set(handle, "cfg/" + type + "/" + channel, in);
    }

    public static synchronized boolean GetNewDevConfig(long handle, String command, int channel, char[] buffer, int size,
                                                       Integer error, int waitTime) {
        if (!online(handle)) {
            setInt(error, lastError);
            return false;
        }
        String text = "CommGlobal".equals(command) ? gson.toJson(commGlobal(channel))
                : (String) store.get("new/" + command + "/" + channel);
        setInt(error, 0);
        return writeText(text == null ? "" : text, buffer, size);
    }

    /** The kept CommGlobal config; before one is set, the scenes the scenes setting names, with no channels. */
    private static JsonObject commGlobal(int channel) {
        String text = (String) store.get("new/CommGlobal/" + channel);
        if (text != null && !text.isEmpty()) {
            return gson.fromJson(text, JsonObject.class);
        }
        CFG_COMMGLOBAL_INFO global = new CFG_COMMGLOBAL_INFO(intSetting("alarmIn"));
        String[] names = setting("scenes").split(",");
        for (int i = 0; i < names.length && i < global.stuScense.length; i++) {
            if (!names[i].trim().isEmpty()) {
                global.stuScense[i].emName = Integer.parseInt(names[i].trim());
            }
        }
        return gson.toJsonTree(global).getAsJsonObject();
    }

    public static synchronized boolean SetNewDevConfig(long handle, String command, int channel, char[] buffer, int size,
                                                       Integer error, Integer restart, int waitTime) {
        if (!online(handle)) {
            setInt(error, lastError);
            return false;
        }
        String text = readText(buffer, size);
        if ("CommGlobal".equals(command) && !text.isEmpty()) {
            // the device answers a read with the alarm-in channels each scene was given
            JsonObject global = gson.fromJson(text, JsonObject.class);
            for (JsonElement scene : global.getAsJsonArray("stuScense")) {
                scene.getAsJsonObject().add("nRetAlarmInChannelsCount", scene.getAsJsonObject().get("nAlarmInChannelsCount"));
            }
            text = gson.toJson(global);
        }
        store.put("new/" + command + "/" + channel, text);
        setInt(error, 0);
        setInt(restart, 0);
        return true;
    }

    /** A video input's caps (devVideoInput.getCapsEx) are the colour controls of the videoInputCaps setting. */
    public static synchronized boolean QueryNewSystemInfo(long handle, String command, int channel, char[] buffer,
                                                          Integer error, int waitTime) {
        if ("devVideoInput.getCapsEx".equals(command)) {
            boolean ok = online(handle) && channelOk(channel)
                    && writeText(gson.toJson(supports("videoInputCaps")), buffer, buffer == null ? 0 : buffer.length);
            setInt(error, ok ? 0 : lastError);
            return ok;
        }
        return GetNewDevConfig(handle, command, channel, buffer, buffer == null ? 0 : buffer.length, error, waitTime);
    }

    /** The caps a setting lists (Name,...) as the flags bSupportName set. */
    private static JsonObject supports(String key) {
        JsonObject caps = new JsonObject();
        for (String name : setting(key).split(",")) {
            if (!name.trim().isEmpty()) {
                caps.addProperty("bSupport" + name.trim(), true);
            }
        }
        return caps;
    }

    /** Packs a config into the text the device keeps. */
    public static boolean PacketData(String command, Object in, char[] buffer, int size) {
        if (in == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        return writeText(gson.toJson(in), buffer, size);
    }

    public static boolean ParseData(String command, char[] buffer, Object out, Object reserved) {
        if (out == null || buffer == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        String text = readText(buffer, buffer.length);
        if (text.isEmpty()) {
            return true;
        }
        try {
            fill(out, gson.fromJson(text, out.getClass()));
        } catch (RuntimeException e) {
            return fail(NET_ILLEGAL_PARAM);
        }
        return true;
    }

    private static boolean writeText(String text, char[] buffer, int size) {
        if (buffer == null || text.length() >= Math.min(size, buffer.length)) {
            return fail(NET_ILLEGAL_PARAM);
        }
        text.getChars(0, text.length(), buffer, 0);
        buffer[text.length()] = 0;
        return true;
    }

    private static String readText(char[] buffer, int size) {
        int n = 0;
        int max = Math.min(size, buffer.length);
        while (n < max && buffer[n] != 0) {
            n++;
        }
        return new String(buffer, 0, n);
    }

    public static synchronized boolean QueryDevState(long handle, int type, Object out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        if (store.containsKey("state/" + type)) {
            return get(handle, "state/" + type, out);
        }
        if (out instanceof SDKDEV_VERSION_INFO) {
            copyBytes(setting("deviceType"), ((SDKDEV_VERSION_INFO) out).szDevType);
            copyBytes(setting("softwareVersion"), ((SDKDEV_VERSION_INFO) out).szSoftWareVersion);
        } else if (out instanceof NET_DEV_CHN_COUNT_INFO) {
            ((NET_DEV_CHN_COUNT_INFO) out).stuVideoIn.nMaxTotal = intSetting("channels");
            ((NET_DEV_CHN_COUNT_INFO) out).stuVideoIn.nMaxLocal = intSetting("channels");
        } else if (out instanceof NET_ALARM_CHANNEL_COUNT) {
            ((NET_ALARM_CHANNEL_COUNT) out).nLocalAlarmIn = intSetting("alarmIn");
        } else if (out instanceof NET_GET_GATEWAY_LIST) {
            gateways((NET_GET_GATEWAY_LIST) out);
        } else if (out instanceof NET_GET_GATEWAY_PART_LIST) {
            gatewayParts((NET_GET_GATEWAY_PART_LIST) out);
        } else if (out instanceof SDK_HARDDISK_STATE) {
            disks((SDK_HARDDISK_STATE) out);
        }
        return true;
    }

    /** The disks from the disks setting: status:volume:free,... (sizes in MB, status 0 offline, 1 running). */
    private static void disks(SDK_HARDDISK_STATE out) {
        out.dwDiskNum = 0;
        for (String entry : setting("disks").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length < 3 || out.dwDiskNum >= out.stDisks.length) {
                continue;
            }
            NET_DEV_DISKSTATE disk = out.stDisks[out.dwDiskNum];
            disk.bDiskNum = out.dwDiskNum++;
            disk.dwStatus = Integer.parseInt(parts[0]);
            disk.dwVolume = Integer.parseInt(parts[1]);
            disk.dwFreeSpace = Integer.parseInt(parts[2]);
        }
    }

    /** The gateways from the gateways setting: type:channel,... (type 0 camera, 1 USB). */
    private static void gateways(NET_GET_GATEWAY_LIST out) {
        out.nRetNum = 0;
        for (String entry : setting("gateways").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length < 2 || out.nRetNum >= out.stuGateways.length) {
                continue;
            }
            NET_GATEWAY_INFO info = out.stuGateways[out.nRetNum++];
            info.emType = Integer.parseInt(parts[0]);
            info.nChannel = Integer.parseInt(parts[1]);
        }
    }

    /** The parts of the asked gateway from the gatewayParts setting: type:channel:serial:name:partType:online,... */
    private static void gatewayParts(NET_GET_GATEWAY_PART_LIST out) {
        out.nRetNum = 0;
        for (String entry : setting("gatewayParts").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length < 6 || out.nRetNum >= out.stuParts.length
                    || Integer.parseInt(parts[0]) != out.emGatewayType || Integer.parseInt(parts[1]) != out.nChannel) {
                continue;
            }
            NET_GATEWAY_PART_INFO info = out.stuParts[out.nRetNum++];
            copyBytes(parts[2], info.szSerialNumber);
            copyBytes(parts[3], info.szName);
            info.emType = Integer.parseInt(parts[4]);
            info.emOnlineState = Integer.parseInt(parts[5]);
        }
    }

    public static boolean QueryDevStateEx(long handle, int type, Object out, int waitTime, Integer retLen) {
        return QueryDevState(handle, type, out, waitTime);
    }

    public static boolean QuerySystemInfo(long handle, int type, Object out, int waitTime) {
        return get(handle, "sys/" + type, out);
    }

    public static boolean QueryDevInfo(long handle, int type, Object in, Object out, Object reserved, int waitTime) {
        if (out instanceof NET_OUT_WLAN_ACCESSPOINT && !store.containsKey("info/" + type)) {
            return online(handle) && accessPoints((NET_OUT_WLAN_ACCESSPOINT) out);
        }
        return get(handle, "info/" + type, out);
    }

    /** The Wi-Fi networks the device sees, from the accessPoints setting: ssid:authMode:encrAlgr,... */
    private static boolean accessPoints(NET_OUT_WLAN_ACCESSPOINT out) {
        out.nCount = 0;
        for (String entry : setting("accessPoints").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts[0].isEmpty() || out.nCount >= out.stuInfo.length) {
                continue;
            }
            NET_WLAN_ACCESSPOINT_INFO info = out.stuInfo[out.nCount++];
            copyBytes(parts[0], info.szSSID);
            info.nAuthMode = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            info.nEncrAlgr = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        }
        return true;
    }

    public static boolean QueryProductionDefinition(long handle, SDK_PRODUCTION_DEFNITION out, int waitTime) {
        return get(handle, "production", out);
    }

    /**
     * Type 2 answers the encode caps of the channel's main and extra streams from the settings, type 30
     * the channel's coaxial controls from the coaxialCaps setting.
     */
    public static boolean GetDevCaps(long handle, int type, Object in, Object out, int waitTime) {
        if (type == 30 && out instanceof NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS && in instanceof NET_IN_GET_COAXIAL_CONTROL_IO_CAPS) {
            if (!online(handle) || !channelOk(((NET_IN_GET_COAXIAL_CONTROL_IO_CAPS) in).nChannel)) {
                return false;
            }
            fill(out, gson.fromJson(supports("coaxialCaps"), out.getClass()));
            return true;
        }
        if (type == 2 && out instanceof NET_OUT_ENCODE_CFG_CAPS && in instanceof NET_IN_ENCODE_CFG_CAPS) {
            if (!online(handle) || !channelOk(((NET_IN_ENCODE_CFG_CAPS) in).nChannelId)) {
                return false;
            }
            streamCaps("main", ((NET_OUT_ENCODE_CFG_CAPS) out).stuMainFormatCaps[0]);
            streamCaps("extra", ((NET_OUT_ENCODE_CFG_CAPS) out).stuExtraFormatCaps[0]);
            return true;
        }
        return get(handle, "caps/" + type, out);
    }

    /** One stream's caps from the settings stream+EncodeModes, Resolutions, FpsMax and BitRates. */
    private static void streamCaps(String stream, NET_STREAM_CFG_CAPS caps) {
        caps.dwEncodeModeMask = 0;
        for (String mode : setting(stream + "EncodeModes").split(",")) {
            if (!mode.trim().isEmpty()) {
                caps.dwEncodeModeMask |= 1 << Integer.parseInt(mode.trim());
            }
        }
        caps.nResolutionTypeNum = 0;
        for (String size : setting(stream + "Resolutions").split(",")) {
            String[] wh = size.trim().split("\\*");
            if (wh.length == 2 && caps.nResolutionTypeNum < caps.stuResolutionTypes.length) {
                caps.stuResolutionTypes[caps.nResolutionTypeNum].snWidth = Short.parseShort(wh[0].trim());
                caps.stuResolutionTypes[caps.nResolutionTypeNum].snHight = Short.parseShort(wh[1].trim());
                caps.nResolutionTypeNum++;
            }
        }
        caps.nFPSMax = intSetting(stream + "FpsMax");
        String[] rates = setting(stream + "BitRates").split(",");
        if (rates.length == 2) {
            caps.nMinBitRateOptions = Integer.parseInt(rates[0].trim());
            caps.nMaxBitRateOptions = Integer.parseInt(rates[1].trim());
        }
    }

    /** Type 1 counts the alarm inputs, type 2 the alarm outputs. */
    public static boolean QueryIOControlState(long handle, int type, Object in, Object out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        if (out instanceof Integer) {
            setInt((Integer) out, type == 1 ? intSetting("alarmIn") : type == 2 ? intSetting("alarmOut") : 0);
            return true;
        }
        return get(handle, "io/" + type, out);
    }

    /** Writes the states or modes of the alarm outputs of one kind; QueryIOControlState reads them back. */
    public static boolean IOControl(long handle, int type, Object in, int waitTime) {
        return set(handle, "io/" + type, in);
    }

    public static boolean QueryChannelName(long handle, byte[] buffer, int size, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        for (int i = 0; i < intSetting("channels") && (i + 1) * 32 <= Math.min(size, buffer.length); i++) {
            String name = (String) store.get("name/" + i);
            byte[] bytes = (name == null ? "" : name).getBytes();
            System.arraycopy(bytes, 0, buffer, i * 32, Math.min(bytes.length, 31));
        }
        return true;
    }

    public static boolean QueryUserInfoNew(long handle, USER_MANAGE_INFO_NEW out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        String[] rights = setting("rights").split(",");
        out.rightList = new OPR_RIGHT_NEW[rights.length];
        out.userList = new USER_INFO_NEW[]{new USER_INFO_NEW()};
        out.userList[0].name = setting("user").toCharArray();
        out.userList[0].rights = new int[rights.length];
        for (int i = 0; i < rights.length; i++) {
            out.rightList[i] = new OPR_RIGHT_NEW();
            out.rightList[i].dwID = i + 1;
            out.rightList[i].name = rights[i].trim().toCharArray();
            out.userList[0].rights[i] = i + 1;
        }
        return true;
    }

    /** Type 6 changes the password: the second user holds the name and old password. */
    public static synchronized boolean OperateUserInfoNew(long handle, int type, USER_INFO_NEW user, USER_INFO_NEW old, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        if (type != 6 || user == null || old == null || user.passWord == null || old.passWord == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        if (!String.valueOf(old.passWord).trim().equals(password)) {
            return fail(NET_ERROR_MODIFY_PASSWORD);
        }
        password = String.valueOf(user.passWord).trim();
        return true;
    }

    public static boolean ControlDevice(long handle, int type, Object param, int waitTime) {
        if (param instanceof CTRL_ARM_DISARM_PARAM_EX && online(handle)) {
            // arming and disarming take the device's password
            if (!String.valueOf(password).equals(((CTRL_ARM_DISARM_PARAM_EX) param).stuIn.szDevPwd)) {
                return fail(NET_LOGIN_ERROR_PASSWORD);
            }
            arm(((CTRL_ARM_DISARM_PARAM_EX) param).stuIn);
        }
        return param == null ? online(handle) : set(handle, "ctrl/" + type, param);
    }

    /** Arming turns the CommGlobal config on in the scene armed (arm scene 6 is config scene 8); disarming turns it off. */
    private static synchronized void arm(CTRL_ARM_DISARM_PARAM_EX_IN in) {
        JsonObject global = commGlobal(-1);
        global.addProperty("bEnable", in.emState == 1);
        if (in.emState == 1) {
            global.addProperty("emCurrentScene", in.emSceneMode == 6 ? 8 : in.emSceneMode);
        }
        store.put("new/CommGlobal/-1", gson.toJson(global));
    }

    public static boolean ControlDeviceEx(long handle, int type, Object in, Object out, int waitTime) {
        return set(handle, "ctrl/" + type, in);
    }

    public static boolean SetAlarmRegionInfo(long handle, int type, Object in, Object out, int waitTime) {
        return online(handle) && (AlarmRegions.set(type, in) || fail(NET_ILLEGAL_PARAM));
    }

    public static boolean GetAlarmRegionInfo(long handle, int type, Object in, Object out, int waitTime) {
        return online(handle) && (AlarmRegions.get(type, in, out) || fail(NET_ILLEGAL_PARAM));
    }

    public static boolean GetPirAlarmParam(long handle, NET_IN_GET_PIR_ALARM_PARAM in, NET_OUT_GET_PIR_ALARM_PARAM out, int waitTime) {
        return get(handle, "pir/" + in.nChannel, out);
    }

    public static boolean SetPirAlarmParam(long handle, NET_IN_SET_PIR_ALARM_PARAM in, NET_OUT_SET_PIR_ALARM_PARAM out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        NET_OUT_GET_PIR_ALARM_PARAM kept = new NET_OUT_GET_PIR_ALARM_PARAM();
        kept.stPirAlarmInfo = in.stPirAlarmInfo;
        return set(handle, "pir/" + in.nChannel, kept);
    }

    /** The keys of a lock the lockKeys setting names (serial:type:user id:name,...), kept from the first ask; null for another lock. */
    @SuppressWarnings("unchecked")
    private static List<NET_SMART_LOCK_REGISTER_INFO> lockKeys(byte[] serialNumber) {
        String serial = new String(serialNumber).trim();
        List<NET_SMART_LOCK_REGISTER_INFO> keys = (List<NET_SMART_LOCK_REGISTER_INFO>) store.get("lock/" + serial);
        if (keys == null && !serial.isEmpty() && ("," + setting("lockKeys")).contains("," + serial + ":")) {
            keys = new ArrayList<>();
            for (String entry : setting("lockKeys").split(",")) {
                String[] parts = entry.trim().split(":");
                if (parts.length == 4 && parts[0].equals(serial)) {
                    NET_SMART_LOCK_REGISTER_INFO key = new NET_SMART_LOCK_REGISTER_INFO();
                    key.emType = Integer.parseInt(parts[1]);
                    copyBytes(parts[2], key.szUserID);
                    copyBytes(parts[3], key.szName);
                    keys.add(key);
                }
            }
            store.put("lock/" + serial, keys);
        }
        return keys;
    }

    /** The lock's keys from the asked offset. */
    public static synchronized boolean GetSmartLockRegisterInfo(long handle, NET_IN_GET_SMART_LOCK_REGISTER_INFO in,
                                                                NET_OUT_GET_SMART_LOCK_REGISTER_INFO out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        List<NET_SMART_LOCK_REGISTER_INFO> keys = lockKeys(in.szSerialNumber);
        if (keys == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        out.nTotalCount = keys.size();
        out.nReturnCount = 0;
        for (int i = Math.max(0, in.nOffset); i < keys.size() && out.nReturnCount < out.stuRegisterInfo.length; i++) {
            out.stuRegisterInfo[out.nReturnCount++] = (NET_SMART_LOCK_REGISTER_INFO) copyOf(keys.get(i));
        }
        return true;
    }

    /** Names the lock's key with the user id; a key given an empty name is removed from the lock. */
    public static synchronized boolean SetSmartLockUsername(long handle, NET_IN_SET_SMART_LOCK_USERNAME in,
                                                            NET_OUT_SET_SMART_LOCK_USERNAME out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        List<NET_SMART_LOCK_REGISTER_INFO> keys = lockKeys(in.szSerialNumber);
        if (keys == null) {
            return fail(NET_ILLEGAL_PARAM);
        }
        String name = new String(in.szName).trim();
        for (Iterator<NET_SMART_LOCK_REGISTER_INFO> it = keys.iterator(); it.hasNext(); ) {
            NET_SMART_LOCK_REGISTER_INFO key = it.next();
            if (new String(key.szUserID).trim().equals(new String(in.szUserID).trim())) {
                if (name.isEmpty()) {
                    it.remove();
                } else {
                    key.szName = new byte[key.szName.length];
                    copyBytes(name, key.szName);
                }
                return true;
            }
        }
        return fail(NET_ILLEGAL_PARAM);
    }

    public static boolean GetMobileSIMInfo(long handle, int type, Object in, Object out, int waitTime) {
        return get(handle, "sim/" + type, out);
    }

    public static boolean QueryNetStat(long handle, int type, Object in, Object out, Integer retLen, int waitTime) {
        return get(handle, "netstat/" + type, out);
    }

    public static boolean GetMediaEncryptCaps(long handle, NET_IN_GET_MEDIA_ENCRYPT_CAPS in, NET_OUT_GET_MEDIA_ENCRYPT_CAPS out, int waitTime) {
        return get(handle, "encrypt/" + in.nChannelOffset, out);
    }

    public static boolean GetVK(long handle, NET_IN_GET_VKINFO in, NET_OUT_GET_VKINFO out, int waitTime) {
        return get(handle, "vk/" + in.nChannelID, out);
    }

    /** The callback is called back with what it was given. */
    public static long AttachVK(long handle, NET_IN_ATTACH_VK in, NET_OUT_ATTACH_VK out, int waitTime) {
        if (!online(handle)) {
            return 0;
        }
        long attach;
        synchronized (INetSDK.class) {
            attach = nextHandle++;
        }
        if (in.cbAttachVK != null) {
            NET_OUT_GET_VKINFO vk = new NET_OUT_GET_VKINFO();
            get(handle, "vk/" + in.nChannelID, vk);
            in.cbAttachVK.invoke(handle, attach, in.nChannelID, vk.stuVKInfo);
        }
        return attach;
    }

    /**
     * Always succeeds, even for a handle that AttachVK never returned, because no attachment is
     * tracked here.
     */
    public static boolean DetachVK(long attachHandle, int waitTime) {
        return true;
    }

    /**
     * The request is only stored under web/last, and the same fixed reply comes back whatever it
     * asks, while the device library forwards the request to the device and returns its answer.
     */
    public static boolean TransmitInfoForWeb(long handle, byte[] request, byte[] reply, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        store.put("web/last", new String(request));
        byte[] answer = "{\"result\":true,\"params\":null}".getBytes();
        if (reply == null || reply.length <= answer.length) {
            return fail(NET_ILLEGAL_PARAM);
        }
        System.arraycopy(answer, 0, reply, 0, answer.length);
        return true;
    }

    public static boolean SetMobileSubscribe(long handle, Object in, Integer error, Integer restart, int waitTime) {
        return set(handle, "push/subscribe", in);
    }

    public static boolean AddMobilePusherNotification(long handle, Object in, Object out, int waitTime) {
        return set(handle, "push/notification", in);
    }

    public static boolean DelMobilePusherNotification(long handle, Object in, Object out, int waitTime) {
        if (!online(handle)) {
            return false;
        }
        store.remove("push/notification");
        return true;
    }

    public static boolean EnablePushMobilePusher(long handle, Object in, Object out, int waitTime) {
        return set(handle, "push/enable", in);
    }

    public static boolean GetMobilePusherCaps(long handle, Object in, Object out, int waitTime) {
        return get(handle, "push/caps", out);
    }

    // ---- device search and initialisation on the LAN ----

    /** Answers with the stand-in device, on a thread of its own as a LAN reply would come. */
    public static long StartSearchDevices(final CB_fSearchDevicesCB callBack) {
        long handle;
        synchronized (INetSDK.class) {
            handle = nextHandle++;
        }
        if (callBack != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callBack.invoke(netInfo());
                }
            }).start();
        }
        return handle;
    }

    /**
     * Always succeeds, even for an unknown handle; the search has already answered and has no
     * thread left to stop.
     */
    public static boolean StopSearchDevices(long handle) {
        return true;
    }

    private static DEVICE_NET_INFO_EX netInfo() {
        DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
        copyBytes(setting("address"), info.szIP);
        copyBytes(setting("serial"), info.szSerialNo);
        copyBytes(setting("mac"), info.szMac);
        // bits 0-1: 2 = initialised; 1 = not yet
        info.byInitStatus = (byte) (password == null || password.isEmpty() ? 1 : 2);
        // The password reset way is fixed to 1 here, whatever the device supports.
        info.byPwdResetWay = 1;
        return info;
    }

    private static boolean macMatches(byte[] mac) {
        return new String(mac).trim().equalsIgnoreCase(setting("mac"));
    }

    /**
     * Apart from the MAC check, the rules returned are fixed in this stub: length 8 to 32, two
     * kinds of character, and a fixed list of special characters. localIp and waitTime are not
     * used.
     */
    public static boolean GetPwdSpecification(NET_IN_PWD_SPECI in, NET_OUT_PWD_SPECI out, int waitTime, String localIp) {
        if (!macMatches(in.szMac)) {
            return fail(NET_NETWORK_ERROR);
        }
        out.nMinPwdLen = 8;
        out.nMaxPwdLen = 32;
        out.nCombine = 2;
        copyBytes("Upper Case,Lower Case,Number", out.szType);
        copyBytes("!\"#$%&'()*+,-./:;<=>?@[]^_`{|}~", out.szCharList);
        return true;
    }

    private static synchronized boolean initAccount(byte[] mac, byte[] user, byte[] pwd) {
        if (!macMatches(mac)) {
            return fail(NET_NETWORK_ERROR);
        }
        if (!new String(user).trim().equals(setting("user"))) {
            return fail(NET_LOGIN_ERROR_USER);
        }
        password = new String(pwd).trim();
        return true;
    }

    public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out, int waitTime, String localIp) {
        return initAccount(in.szMac, in.szUserName, in.szPwd);
    }

    public static boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out, int waitTime,
                                             String localIp, String deviceIp) {
        return setting("address").equals(deviceIp) ? initAccount(in.szMac, in.szUserName, in.szPwd) : fail(NET_NETWORK_ERROR);
    }

    /** Initialises the account and keeps the cloud access and upgrade check chosen with it. */
    public static synchronized boolean InitDevAccess(NET_IN_INIT_DEVICE_ACCESS in, NET_OUT_INIT_DEVICE_ACCESS out, int waitTime,
                                                     String localIp) {
        if (!initAccount(in.szMac, in.szUserName, in.szPwd)) {
            return false;
        }
        netAccess = in.byNetAccess;
        upgradeCheck = in.byUpgradeCheck;
        return true;
    }

    // ---- records: the device records every channel in files of recordMinutes, and takes a picture of it
    // every pictureSeconds ----

    private static long toMillis(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis();
    }

    private static NET_TIME toTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    /** The record files of one channel that overlap [start, end]. */
    private static List<NET_TIME[]> records(int channel, NET_TIME start, NET_TIME end) {
        long length = Math.max(1, intSetting("recordMinutes")) * 60000L;
        return taken(channel, start, end, length, length);
    }

    /** The pictures one channel took in [start, end), each a record of its second. */
    private static List<NET_TIME[]> pictures(int channel, NET_TIME start, NET_TIME end) {
        return taken(channel, start, end, Math.max(1, intSetting("pictureSeconds")) * 1000L, 1000L);
    }

    /**
     * What one channel takes every {@code every} ms from the start of the day, each {@code length} ms
     * long, that overlaps [start, end) (times are whole seconds).
     */
    private static List<NET_TIME[]> taken(int channel, NET_TIME start, NET_TIME end, long every, long length) {
        List<NET_TIME[]> files = new ArrayList<>();
        if (channel < 0 || channel >= intSetting("channels") || start == null || end == null) {
            return files;
        }
        long from = toMillis(start);
        long to = toMillis(end);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long t = day.getTimeInMillis() + (from - day.getTimeInMillis()) / every * every;
        for (t = t + length > from ? t : t + every; t < to; t += every) {
            files.add(new NET_TIME[]{toTime(t), toTime(t + length)});
        }
        return files;
    }

    /**
     * cardId and byTime are ignored in this stub; the files come only from the channel, the time
     * range and the settings, and at most infos.length of them are returned.
     */
    public static boolean QueryRecordFile(long handle, int channel, int type, NET_TIME start, NET_TIME end, String cardId,
                                          NET_RECORDFILE_INFO[] infos, Integer count, int waitTime, boolean byTime) {
        if (!online(handle)) {
            return false;
        }
        List<NET_TIME[]> files = type == PICTURE_RECORD ? pictures(channel, start, end) : records(channel, start, end);
        int n = Math.min(files.size(), infos.length);
        for (int i = 0; i < n; i++) {
            if (infos[i] == null) {
                infos[i] = new NET_RECORDFILE_INFO();
            }
            infos[i].ch = channel;
            infos[i].starttime = files.get(i)[0];
            infos[i].endtime = files.get(i)[1];
            infos[i].nRecordFileType = (byte) type;
            infos[i].size = (int) ((toMillis(files.get(i)[1]) - toMillis(files.get(i)[0])) / 1000);
        }
        setInt(count, n);
        return true;
    }

    public static synchronized long FindFileEx(long handle, int type, Object in, int waitTime) {
        if (!online(handle) || !(in instanceof NET_IN_MEDIA_QUERY_FILE)) {
            return 0;
        }
        NET_IN_MEDIA_QUERY_FILE query = (NET_IN_MEDIA_QUERY_FILE) in;
        long find = nextHandle++;
        finds.put(find, records(query.nChannelID, query.stuStartTime, query.stuEndTime));
        return find;
    }

    public static synchronized int FindNextFileEx(long find, int type, Object[] out, int waitTime) {
        List<NET_TIME[]> files = finds.get(find);
        if (files == null) {
            fail(NET_INVALID_HANDLE);
            return -1;
        }
        int n = 0;
        while (n < out.length && !files.isEmpty()) {
            NET_TIME[] file = files.remove(0);
            ((NET_OUT_MEDIA_QUERY_FILE) out[n]).stuStartTime = file[0];
            ((NET_OUT_MEDIA_QUERY_FILE) out[n]).stuEndTime = file[1];
            n++;
        }
        return n;
    }

    public static synchronized boolean FindCloseEx(long find) {
        return finds.remove(find) != null || fail(NET_INVALID_HANDLE);
    }

    /** The record type a picture search asks for. */
    private static final int PICTURE_RECORD = 9;

    /**
     * A picture record is written as a small picture of its own; the device keeps no video, so a video
     * record is written as the line that names it (channel and time range).
     */
    private static long download(long handle, String path, boolean picture, String record) {
        // The whole file is written before the handle is returned, so a download here never runs
        // in the background.
        if (!online(handle)) {
            return 0;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (picture) {
                    Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.DKGRAY);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } else if (record != null) {
                    out.write(record.getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            fail(NET_ILLEGAL_PARAM);
            return 0;
        }
        synchronized (INetSDK.class) {
            return nextHandle++;
        }
    }

    /** Reports a download's end from a thread of its own, after the call has handed out its handle, as a device's report comes. */
    private static void reportLater(Runnable report) {
        new Thread(report).start();
    }

    public static long DownloadByRecordFile(long handle, final NET_RECORDFILE_INFO info, String path,
                                            final CB_fDownLoadPosCallBack callBack) {
        final long download = download(handle, path, info != null && info.nRecordFileType == PICTURE_RECORD,
                info == null ? null : record(info.ch, info.starttime, info.endtime));
        if (download != 0 && callBack != null) {
            // Only the end of the download is reported, as a single call with position -1; no
            // progress steps come before it.
            reportLater(() -> callBack.invoke(download, info == null ? 0 : info.size, -1));
        }
        return download;
    }

    public static long DownloadByTimeEx2(long handle, int channel, int type, NET_TIME start, NET_TIME end, String path,
                                         CB_fTimeDownLoadPosCallBack posCallBack, CB_fDataCallBack dataCallBack, int scType,
                                         Object reserved) {
        if (records(channel, start, end).isEmpty()) {
            fail(0x80000018);
            return 0;
        }
        final long download = download(handle, path, false, record(channel, start, end));
        if (download != 0 && posCallBack != null) {
            final NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
            info.ch = channel;
            info.starttime = start;
            info.endtime = end;
            reportLater(() -> posCallBack.invoke(download, 0, -1, 0, info));
        }
        return download;
    }

    /** The line naming a video record: its channel (from 1) and its time range. */
    private static String record(int channel, NET_TIME start, NET_TIME end) {
        return String.format(java.util.Locale.US, "channel %d %tF %<tT - %tF %<tT%n", channel + 1, toMillis(start), toMillis(end));
    }

    /**
     * Always succeeds, even for an unknown handle, because every download here finished when it
     * was started.
     */
    public static boolean StopDownload(long download) {
        return true;
    }

    /** The app asks the device for its pictures (face pictures, snapshots) by their remote path. */
    public static boolean DownloadRemoteFile(long handle, SDK_IN_DOWNLOAD_REMOTE_FILE in, SDK_OUT_DOWNLOAD_REMOTE_FILE out, int waitTime) {
        // A small picture is written to the destination whatever remote path is asked for, and
        // nothing in the output structure is filled.
        return download(handle, in.pszFileDst, true, null) != 0;
    }

    // ---- copying of kept structures ----

    private static Object unsafe;

    private static sun.misc.Unsafe unsafe() throws Exception {
        if (unsafe == null) {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            unsafe = f.get(null);
        }
        return (sun.misc.Unsafe) unsafe;
    }

    /** Writes an out-parameter Integer as the device library does; shared cached Integers are left alone. */
    @SuppressWarnings("deprecation")
    static void setInt(Integer box, int value) {
        if (box == null || box == Integer.valueOf(box.intValue())) {
            return;
        }
        try {
            sun.misc.Unsafe u = unsafe();
            u.putInt(box, u.objectFieldOffset(Integer.class.getDeclaredField("value")), value);
        } catch (Exception e) {
        }
    }

    static void copyBytes(String text, byte[] to) {
        if (text == null || to == null) {
            return;
        }
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, to, 0, Math.min(bytes.length, to.length - 1));
    }

    private static boolean isValue(Object o) {
        return o == null || o instanceof Number || o instanceof String || o instanceof Boolean || o instanceof Character;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    static Object copyOf(Object o) {
        if (isValue(o) || o instanceof CB_fAttachVK) {
            return o;
        }
        try {
            if (o.getClass().isArray()) {
                int n = Array.getLength(o);
                Object copy = Array.newInstance(o.getClass().getComponentType(), n);
                for (int i = 0; i < n; i++) {
                    Array.set(copy, i, copyOf(Array.get(o, i)));
                }
                return copy;
            }
            Object copy = unsafe().allocateInstance(o.getClass());
            for (Field f : fields(o.getClass())) {
                f.set(copy, copyOf(f.get(o)));
            }
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies src into dst, keeping dst's own nested objects; parsed maps become dst's types. */
    static void fill(Object dst, Object src) {
        if (dst == null || src == null) {
            return;
        }
        try {
            if (dst.getClass().isArray()) {
                if (!src.getClass().isArray() && !(src instanceof List)) {
                    return;
                }
                Object[] items = src instanceof List ? ((List<?>) src).toArray() : null;
                int n = Math.min(Array.getLength(dst), items != null ? items.length : Array.getLength(src));
                for (int i = 0; i < n; i++) {
                    Object s = items != null ? items[i] : Array.get(src, i);
                    Object d = Array.get(dst, i);
                    Array.set(dst, i, merge(d, s, dst.getClass().getComponentType()));
                }
                return;
            }
            if (src instanceof Map) {
                src = gson.fromJson(gson.toJsonTree(src), dst.getClass());
            }
            for (Field f : fields(dst.getClass())) {
                f.set(dst, merge(f.get(dst), f.get(src), f.getType()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object merge(Object d, Object s, Class<?> type) {
        if (s == null || isValue(d) && isValue(s)) {
            return type.isPrimitive() && s == null ? d : s;
        }
        if (d != null && !isValue(d)) {
            if (d.getClass().isArray() && s.getClass().isArray() && Array.getLength(d) != Array.getLength(s)) {
                return s;
            }
            fill(d, s);
            return d;
        }
        if (s instanceof Map && type != Object.class && !type.isArray()) {
            return gson.fromJson(gson.toJsonTree(s), type);
        }
        return s;
    }
}
