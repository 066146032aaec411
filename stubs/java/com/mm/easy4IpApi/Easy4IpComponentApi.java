// Stand-in for the P2P cloud SDK and its account server (Easy4Ip), which can't be had.
// It keeps in memory the account and devices given in stubs/cloud-account.properties (or the file
// named by the system property cloud.account.settings): per device its serial, name, type, channel
// count, platform, login, port, whether it has cloud storage, its ring tones and ring volume (percent,
// 100 unless given), its product model and the account it is bound to (by default the one given,
// none when empty) and its DevCodeMatch answer. What the app sets
// (names, passwords, time zones, shares, bindings, links, alarm and ability settings) is kept and
// read back. Answers are the JSON the app's parsers read: Result 20000 on success, 40035 for a
// wrong password, 40004 when no account is logged in, 30003 for a device the account does not
// have, 40116 for a device bound to another account, 23021 for a wrong verification code, 2001 for
// an account name already taken. Verification codes it issues are kept until used; a cancelled
// account is gone and can't log in. AES is plain javax.crypto with a key hashed
// from the given key string (MD5 for AesEncrypt, SHA-256 for AesEncrypt256), as Base64 text.
// System, personal and video messages the server is given (PostMessage) are kept and listed per
// reader; 30004 for a message that isn't there. A second login of an account that holds a session
// ends that session: its listener hears 40005 on the main thread. A device is offered the upgrade
// its settings name (device.N.upgradeVersion, .upgradeBuild, .upgradeDescription); an upgrade it is
// asked for runs in steps, one per progress query. Encrypted cloud records open for the player only
// with the record key set (11, the player's wrong-password code, otherwise). The local devices an
// account synchronises are kept per account, by auth code.
package com.mm.easy4IpApi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Easy4IpComponentApi {
    static final int OK = 20000, NOT_LOGGED_IN = 40004, WRONG_PASSWORD = 40035, NO_DEVICE = 30003,
            BOUND_ELSEWHERE = 40116, WRONG_CODE = 23021, ACCOUNT_EXISTS = 2001, LOGGED_IN_ELSEWHERE = 40005,
            NO_UPGRADE = 30010, WRONG_RECORD_KEY = 11;

    static class Account {
        String password;
        List<String> devices = new ArrayList<>();
        Map<String, String> configs = new HashMap<>();
        Map<String, String> localDevices = new LinkedHashMap<>();
        Account(String password) { this.password = password; }
    }

    static class Device {
        String sn, name, type, user, password, port, owner, recordKey, version, codeMatch = "no";
        String model; // the product model a device list names under "Serial" (device.N.model)
        String build, upgradeVersion, upgradeBuild, upgradeDescription;
        int upgradeStep = -1; // -1 idle, else the progress queries answered since the upgrade began
        boolean cloudStorage;
        String[] rings = new String[0];
        int channels, platform;
        List<String> shares = new ArrayList<>();
        Map<String, String> configs = new HashMap<>();
    }

    private static volatile Easy4IpComponentApi sInstance;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Set<String> links = new LinkedHashSet<>();
    private final Map<String, String> validCodes = new HashMap<>();
    private final Set<String> deletedRecords = new HashSet<>();
    private String faqIp = "127.0.0.1";
    private int faqPort;
    private String passwordKey = "", passwordIv = "";
    private String currentUser;
    private String token;
    private int errorCode;
    private ISdkListener listener;

    public static Easy4IpComponentApi instance() {
        if (sInstance == null) {
            synchronized (Easy4IpComponentApi.class) {
                if (sInstance == null) {
                    sInstance = new Easy4IpComponentApi();
                }
            }
        }
        return sInstance;
    }

    private Easy4IpComponentApi() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("cloud.account.settings", "stubs/cloud-account.properties"))) {
            p.load(in);
        } catch (Exception e) {
            return;
        }
        String user = p.getProperty("account.user");
        Account account = new Account(p.getProperty("account.password", ""));
        accounts.put(user, account);
        faqIp = p.getProperty("faq.ip", faqIp);
        faqPort = Integer.parseInt(p.getProperty("faq.port", "0"));
        passwordKey = p.getProperty("password.key", "");
        passwordIv = p.getProperty("password.iv", "");
        int count = Integer.parseInt(p.getProperty("device.count", "0"));
        for (int i = 1; i <= count; i++) {
            String k = "device." + i + ".";
            Device d = new Device();
            d.sn = p.getProperty(k + "sn");
            d.name = p.getProperty(k + "name", d.sn);
            d.type = p.getProperty(k + "type", "IPC");
            d.channels = Integer.parseInt(p.getProperty(k + "channels", "1"));
            d.platform = Integer.parseInt(p.getProperty(k + "platform", "0"));
            d.user = p.getProperty(k + "user", "admin");
            d.password = p.getProperty(k + "password", "");
            d.port = p.getProperty(k + "port", "37777");
            d.version = p.getProperty(k + "version", "1.000.0000000.0");
            d.build = p.getProperty(k + "build", "2020-01-01 00:00:00");
            d.upgradeVersion = p.getProperty(k + "upgradeVersion");
            d.upgradeBuild = p.getProperty(k + "upgradeBuild");
            d.upgradeDescription = p.getProperty(k + "upgradeDescription", "");
            d.cloudStorage = Boolean.parseBoolean(p.getProperty(k + "cloud", "false"));
            String rings = p.getProperty(k + "rings", "");
            d.rings = rings.isEmpty() ? new String[0] : rings.split(",");
            // the ring volume a bell or chime plays at (device.N.volume, in percent) until one is set
            d.configs.put("ringSize", "{\"percent\":" + Integer.parseInt(p.getProperty(k + "volume", "100")) + "}");
            // a device may be bound to another account (device.N.owner), which this one can't add
            d.owner = p.getProperty(k + "owner", user);
            d.owner = d.owner.isEmpty() ? null : d.owner;
            d.codeMatch = p.getProperty(k + "codeMatch", d.codeMatch);
            d.model = p.getProperty(k + "model");
            devices.put(d.sn, d);
            if (user.equals(d.owner)) {
                account.devices.add(d.sn);
            }
        }
    }

    private static String result(int code) {
        return reply(code, new JSONObject());
    }

    private static String reply(int code, JSONObject o) {
        try {
            o.put("Result", code);
            o.put("Msg", code == OK ? "Success" : "Failed");
        } catch (Exception ignored) {
        }
        return o.toString();
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s == null || s.isEmpty() ? "{}" : s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The device if the logged-in account owns it or has it shared, else null. */
    private Device mine(String sn) {
        Device d = devices.get(sn);
        if (d == null || currentUser == null) {
            return null;
        }
        return currentUser.equals(d.owner) || d.shares.contains(currentUser) ? d : null;
    }

    private String setConfig(String sn, String key, String value) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        d.configs.put(key, value);
        return result(OK);
    }

    private String getConfig(String sn, String key) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONObject o = json(d.configs.get(key));
        return reply(OK, o);
    }

    // ---- account ----

    public synchronized String UserLogin(String user, String password, String extInfo) {
        Account a = accounts.get(user);
        if (a == null || !a.password.equals(password)) {
            errorCode = WRONG_PASSWORD;
            return result(WRONG_PASSWORD);
        }
        if (user.equals(currentUser) && token != null && listener != null) {
            final ISdkListener older = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    older.onStatus(LOGGED_IN_ELSEWHERE);
                }
            });
        }
        currentUser = user;
        token = UUID.randomUUID().toString().replace("-", "");
        JSONObject o = new JSONObject();
        try {
            o.put("Token", token);
            o.put("UserName", user);
        } catch (Exception ignored) {
        }
        return reply(OK, o);
    }

    /**
     * Changes the logged-in account's password. The app sends both passwords AES-encrypted (CBC,
     * Base64) with the key and IV it shares with the server (password.key, password.iv in the
     * settings); the old one must match (40035 otherwise, also for text that doesn't decrypt).
     */
    public synchronized String ModifyUserPassword(String oldPassword, String newPassword) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        Account a = accounts.get(currentUser);
        String oldPlain = decryptPassword(oldPassword), newPlain = decryptPassword(newPassword);
        if (oldPlain == null || newPlain == null || !a.password.equals(oldPlain)) {
            return result(WRONG_PASSWORD);
        }
        a.password = newPlain;
        return result(OK);
    }

    private String decryptPassword(String text) {
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(passwordKey.getBytes(StandardCharsets.UTF_8))) {
                key.append(String.format("%02x", b));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(passwordIv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Issues a new 6-digit verification code for that account and action (it replaces an earlier
     * one). There is no mail or SMS here: the code is written to the log, as the message would carry it.
     */
    public synchronized String SendValidCode(String account, String action) {
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        validCodes.put(account + "/" + action, code);
        System.out.println("verification code for " + account + " (" + action + "): " + code);
        return result(OK);
    }

    /** Accepts, once, the code last issued for that account and action; 23021 for any other. */
    public synchronized String CheckValidCode(String account, String action, String code) {
        return result(useCode(account, action, code) ? OK : WRONG_CODE);
    }

    private boolean useCode(String account, String action, String code) {
        String key = account + "/" + action;
        if (code == null || !code.equals(validCodes.get(key))) {
            return false;
        }
        validCodes.remove(key);
        return true;
    }

    /** Whether the logged-in account still has devices bound (an account with devices can't be cancelled). */
    public synchronized String CheckAccountCancellation() {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        try {
            return reply(OK, new JSONObject().put("Bind", !accounts.get(currentUser).devices.isEmpty()));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /**
     * Cancels the logged-in account with the code issued for its cancellation: it is logged out,
     * its devices are unbound and it can't log in again.
     */
    public synchronized String CancelAccount(String action, String code) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        if (!useCode(currentUser, action, code)) {
            return result(WRONG_CODE);
        }
        for (String sn : accounts.remove(currentUser).devices) {
            devices.get(sn).owner = null;
        }
        currentUser = null;
        token = null;
        return result(OK);
    }

    /** Renames the logged-in account to a new account name, with the code issued to that name. */
    public synchronized String ChangeAccount(String newAccount, String action, String code) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        if (accounts.containsKey(newAccount)) {
            return result(ACCOUNT_EXISTS);
        }
        if (!useCode(newAccount, action, code)) {
            return result(WRONG_CODE);
        }
        Account a = accounts.remove(currentUser);
        accounts.put(newAccount, a);
        for (String sn : a.devices) {
            devices.get(sn).owner = newAccount;
        }
        currentUser = newAccount;
        return result(OK);
    }

    static final int ACCOUNT_REGISTERED = 23002, NO_ACCOUNT = 2015, THIRD_NOT_BOUND = 23012;

    /**
     * Registers a new account with the code issued for its registration; the password comes
     * AES-encrypted as for ModifyUserPassword. 23002 when the name is taken, 23021 for a wrong code.
     */
    public synchronized String Register(String account, String password, String action, String code) {
        if (accounts.containsKey(account)) {
            return result(ACCOUNT_REGISTERED);
        }
        String plain = decryptPassword(password);
        if (plain == null || !useCode(account, action, code)) {
            return result(WRONG_CODE);
        }
        accounts.put(account, new Account(plain));
        return result(OK);
    }

    /** Sets a new password (encrypted as for Register) of an account with the code issued to it. */
    public synchronized String ResetPassword(String account, String password, String action, String code) {
        Account a = accounts.get(account);
        if (a == null) {
            return result(NO_ACCOUNT);
        }
        String plain = decryptPassword(password);
        if (plain == null || !useCode(account, action, code)) {
            return result(WRONG_CODE);
        }
        a.password = plain;
        return result(OK);
    }

    /** No WeChat or Facebook login is ever bound to an account here, so there is none to unbind. */
    public synchronized String UnbindThirdAccount(String type, String authCode) {
        return result(currentUser == null ? NOT_LOGGED_IN : THIRD_NOT_BOUND);
    }

    public synchronized void SetListener(ISdkListener listener) {
        this.listener = listener;
    }

    public int GetErrorCode() {
        return errorCode;
    }

    public String GetFaqSvrIp() {
        return faqIp;
    }

    public int GetFaqSvrPort() {
        return faqPort;
    }

    // ---- devices ----

    public synchronized String GetDeviceList(int start, int count) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        JSONArray list = new JSONArray();
        int index = 0;
        try {
            for (Device d : devices.values()) {
                boolean own = currentUser.equals(d.owner);
                if (!own && !d.shares.contains(currentUser)) {
                    continue;
                }
                if (index++ < start || list.length() >= count) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("SN", d.sn);
                o.put("Name", d.name);
                o.put("DevType", d.type);
                o.put("DevUser", d.user);
                o.put("DevPwd", AesEncrypt(token, d.password));
                o.put("VideoChnlNum", d.channels);
                o.put("LocalPort", d.port);
                o.put("PlatForm", d.platform);
                o.put("On-Off-Line", 1);
                o.put("Owner", d.owner);
                if (d.model != null) {
                    o.put("Serial", d.model);
                }
                o.put("OwnerShip", own ? 1 : 0);
                if (own) {
                    o.put("ShareUsers", new JSONArray(d.shares));
                }
                JSONArray open = new JSONArray();
                for (int c = 0; c < d.channels; c++) {
                    String name = d.configs.get("channelName" + c);
                    open.put(new JSONObject().put("ChannelID", c).put("Name", name == null ? "" : name));
                }
                o.put("Channels-CS", channelCaps(d));
                o.put("OpenChannels", open);
                list.put(o);
            }
            return reply(OK, new JSONObject().put("Devices", list));
        } catch (Exception e) {
            return result(-1);
        }
    }

    public synchronized String CheckDeviceInfo(String sn, String request) {
        Device d = devices.get(sn);
        JSONObject o = new JSONObject();
        try {
            o.put("DevExist", d == null ? "false" : "true");
            if (d != null) {
                o.put("Class", d.type);
                o.put("PlatForm", d.platform);
                o.put("On-Off-Line", 1);
                o.put("ServerDevSerial", d.sn);
                o.put("DevCodeMatch", d.codeMatch);
                JSONArray users = new JSONArray();
                if (d.owner != null) {
                    users.put(d.owner);
                }
                o.put("Users", users);
            }
        } catch (Exception ignored) {
        }
        return reply(OK, o);
    }

    /** Binds the device to the logged-in account (answering its platform, type and model); its user name and password come with the request. */
    public synchronized String BindDevice(String sn, String request) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        Device d = devices.get(sn);
        if (d != null && d.owner != null && !d.owner.equals(currentUser)) {
            return result(BOUND_ELSEWHERE);
        }
        if (d == null) {
            d = new Device();
            d.sn = sn;
            d.name = sn;
            d.type = "IPC";
            d.channels = 1;
            d.port = "37777";
            d.version = "1.000.0000000.0";
            devices.put(sn, d);
        }
        JSONObject req = json(request);
        d.owner = currentUser;
        d.user = req.optString("DevUser", req.optString("UserName", d.user));
        String pwd = req.optString("DevPwd", req.optString("Password", ""));
        if (!pwd.isEmpty()) {
            d.password = AesDecrypt(token, pwd);
        }
        if (!accounts.get(currentUser).devices.contains(sn)) {
            accounts.get(currentUser).devices.add(sn);
        }
        try {
            JSONObject o = new JSONObject().put("PlatForm", d.platform).put("DevType", d.type)
                    .put("Channels-CS", channelCaps(d));
            return reply(OK, d.model == null ? o : o.put("Serial", d.model));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /** The capabilities of each channel of the device, as its list entry and its binding answer give them. */
    private static JSONArray channelCaps(Device d) throws org.json.JSONException {
        JSONArray cs = new JSONArray();
        for (int c = 0; c < d.channels; c++) {
            cs.put(new JSONObject().put("ChannelID", c).put("CS", new JSONArray().put("PTZ").put("AudioTalk")));
        }
        return cs;
    }

    /** Removes the device from the logged-in account that owns it. */
    public synchronized String UnBindDevice(String sn, String request) {
        Device d = devices.get(sn);
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        if (d == null || !currentUser.equals(d.owner)) {
            return result(NO_DEVICE);
        }
        d.owner = null;
        d.shares.clear();
        accounts.get(currentUser).devices.remove(sn);
        return result(OK);
    }

    /** Keeps the account's alarm push service config under its Name ("push-" and the device serial). */
    public synchronized String SetAlarmServerConfig(String type, String body) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        JSONObject config = json(body);
        JSONArray content = config.optJSONArray("Content");
        accounts.get(currentUser).configs.put(config.optString("Name"), content == null ? "[]" : content.toString());
        return result(OK);
    }

    public synchronized String SetDeviceNameInfo(String sn, String request) {
        return rename(sn, json(request).optString("devName", null));
    }

    /** Changes what the request holds of the device's name, login (password AES-encrypted with the token) and channel names. */
    public synchronized String ModifyDeviceInfo(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONObject req = json(request);
        d.user = req.optString("DevUser", d.user);
        if (req.has("DevPwd")) {
            d.password = AesDecrypt(token, req.optString("DevPwd"));
        }
        JSONArray channels = req.optJSONArray("Channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            d.configs.put("channelName" + c.optInt("ChannelID"), c.optString("Name"));
        }
        return rename(sn, req.optString("DevName", null));
    }

    private String rename(String sn, String name) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        if (name != null && !name.isEmpty()) {
            d.name = name;
        }
        return result(OK);
    }

    /**
     * The request carries userName, oldPassword and newPassword, AES-encrypted with a key only the
     * app and the device derive. The stand-in keeps the encrypted password of the last change and
     * refuses a later change whose old password differs from it.
     */
    public synchronized String ModifyDevicePasswd(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONObject req = json(request);
        String stored = d.configs.get("passwordCipher");
        if (stored != null && !stored.equals(req.optString("oldPassword"))) {
            return result(WRONG_PASSWORD);
        }
        d.configs.put("passwordCipher", req.optString("newPassword"));
        return result(OK);
    }

    public synchronized String SetDeviceTimeZone(String sn, String request) {
        return setConfig(sn, "timeZone", request);
    }

    public synchronized String GetDeviceTimeZone(String sn) {
        return getConfig(sn, "timeZone");
    }

    public synchronized String SetDeviceTimeInfo(String sn, String request) {
        return setConfig(sn, "timeInfo", request);
    }

    public synchronized String GetDeviceTimeInfo(String sn) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        try {
            return reply(OK, new JSONObject().put("Content", json(d.configs.get("timeInfo"))));
        } catch (Exception e) {
            return result(-1);
        }
    }

    public synchronized String DeviceShare(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONArray users = json(request).optJSONArray("Users");
        for (int i = 0; users != null && i < users.length(); i++) {
            String u = users.optString(i);
            if (!d.shares.contains(u)) {
                d.shares.add(u);
            }
        }
        return result(OK);
    }

    public synchronized String DeviceUnShare(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONArray users = json(request).optJSONArray("Users");
        for (int i = 0; users != null && i < users.length(); i++) {
            d.shares.remove(users.optString(i));
        }
        return result(OK);
    }

    /** The accounts a device of the logged-in account is shared with. */
    public synchronized String GetDeviceShare(String sn) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        try {
            return reply(OK, new JSONObject().put("Users", new JSONArray(d.shares)));
        } catch (Exception e) {
            return result(-1);
        }
    }

    public synchronized int GetDevicePrivatePort(String sn) {
        Device d = devices.get(sn);
        return d == null ? 0 : Integer.parseInt(d.port);
    }

    public synchronized String DeviceWakeUp(String sn, String request) {
        return result(devices.containsKey(sn) ? OK : NO_DEVICE);
    }

    /**
     * The cloud storage packages of a device's channels: each channel of a device with cloud
     * storage has a package with 30 days left; a device without has no channels listed.
     */
    public synchronized String GetCloudPackage(String sn, int channel, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        try {
            JSONArray channels = new JSONArray();
            for (int c = 0; d.cloudStorage && c < d.channels; c++) {
                channels.put(new JSONObject().put("ChannelID", c).put("Package", new JSONObject().put("RemainingDays", "30")));
            }
            return reply(OK, new JSONObject().put("Channels", channels));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /**
     * The cloud records of a channel between begin and end (ms): one 10-minute alarm record at the
     * start of each whole hour of that range, newest first, at most count of them. Only devices
     * with cloud storage have records.
     */
    public synchronized String QueryCloudRecords(String sn, int channel, long begin, long end, int count) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        try {
            JSONArray records = new JSONArray();
            long hour = 3600_000L;
            for (long t = end / hour * hour; t >= begin && d.cloudStorage && channel < d.channels && records.length() < count; t -= hour) {
                if (deletedRecords.contains(sn + "/" + channel + "/" + t / hour)) {
                    continue;
                }
                records.put(new JSONObject().put("RecordId", t / hour).put("DeviceId", sn).put("ChannelId", channel)
                        .put("BeginTime", t).put("EndTime", Math.min(t + 600_000L, end)).put("Type", "alarm")
                        .put("Encrypted", d.recordKey != null));
            }
            return reply(OK, new JSONObject().put("Records", records));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /**
     * Opens the stream of the device's cloud record that starts in the hour of begin (ms): its
     * stream id and the url it plays from on this machine; 30003 when the device has none.
     */
    public synchronized String RequestCloudStream(String sn, long begin) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        long id = begin / 3600_000L;
        if (!d.cloudStorage) {
            return result(NO_DEVICE);
        }
        try {
            return reply(OK, new JSONObject().put("StreamId", sn + "_" + id)
                    .put("Url", "rtsp://" + faqIp + "/cloud/" + sn + "/" + id));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /**
     * What the player library asks the stream server when it opens a stream RequestCloudStream
     * gave: the records of a device with a record key open only with that key (11 otherwise).
     */
    public synchronized String OpenCloudStream(String streamId, String key) {
        int cut = streamId == null ? -1 : streamId.lastIndexOf('_');
        Device d = cut < 0 ? null : devices.get(streamId.substring(0, cut));
        if (d == null || !d.cloudStorage) {
            return result(NO_DEVICE);
        }
        return result(d.recordKey == null || d.recordKey.equals(key) ? OK : WRONG_RECORD_KEY);
    }

    /** Deletes cloud records of a channel by their ids (the hour each one starts in). */
    public synchronized String DeleteCloudRecords(String sn, int channel, long[] ids) {
        if (mine(sn) == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        for (long id : ids) {
            deletedRecords.add(sn + "/" + channel + "/" + id);
        }
        return result(OK);
    }

    /** Deletes the cloud records of a channel that start between begin and end (ms). */
    public synchronized String DeleteCloudRecordsByTime(String sn, int channel, long begin, long end) {
        long hour = 3600_000L;
        List<Long> ids = new ArrayList<>();
        for (long t = (begin + hour - 1) / hour * hour; t <= end; t += hour) {
            ids.add(t / hour);
        }
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        return DeleteCloudRecords(sn, channel, list);
    }

    public synchronized String SetRecordCryptKey(String sn, String key) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        d.recordKey = key;
        return result(OK);
    }

    // ---- the local devices an account synchronises, kept by auth code ----

    /** Keeps a local device (the app's DeviceConnectInfo as JSON) with the account, replacing one of the same auth code. */
    public synchronized String AddLocalDevice(String device) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        accounts.get(currentUser).localDevices.put(json(device).optString("authCode"), device);
        return result(OK);
    }

    /** Replaces the account's local device of the same auth code; 30003 when it has none. */
    public synchronized String ModifyLocalDevice(String device) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        Map<String, String> local = accounts.get(currentUser).localDevices;
        String code = json(device).optString("authCode");
        if (!local.containsKey(code)) {
            return result(NO_DEVICE);
        }
        local.put(code, device);
        return result(OK);
    }

    public synchronized String DeleteLocalDevice(String authCode) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        return result(accounts.get(currentUser).localDevices.remove(authCode) == null ? NO_DEVICE : OK);
    }

    /** The account's local devices, in the order they were first kept. */
    public synchronized String GetLocalDeviceList() {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        try {
            JSONArray list = new JSONArray();
            for (String device : accounts.get(currentUser).localDevices.values()) {
                list.put(new JSONObject(device));
            }
            return reply(OK, new JSONObject().put("Devices", list));
        } catch (Exception e) {
            return result(-1);
        }
    }

    // ---- device settings kept per device ----

    public String SetAlarmPushConfig(String request, String sn) {
        return setConfig(sn, "alarmPush", request);
    }

    public String SetDeviceAbilityStatus(String sn, String request) {
        return setConfig(sn, "ability", request);
    }

    /** The channel abilities asked for, as GetAlarmConfigsTask reads them (channel key "channelId"). */
    public String GetDeviceAbilityStatus(String sn, String request) {
        return channelAbilities(sn, request, "channelId");
    }

    /** Keeps each channel's abilities as sent: {"channels":[{"channleId":n,"detail":[{"type","enable"}]}]}. */
    public synchronized String SetChannelAbilityStatus(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONArray channels = json(request).optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            JSONArray detail = c.optJSONArray("detail");
            for (int j = 0; detail != null && j < detail.length(); j++) {
                JSONObject item = detail.optJSONObject(j);
                d.configs.put("ability." + c.optString("channleId") + "." + item.optString("type"), item.optString("enable"));
            }
        }
        return result(OK);
    }

    /** The channel abilities asked for, as JsonUtil.parseChannelAbilityStatus reads them (channel key "channleId"). */
    public String GetChannelAbilityStatus(String sn, String request) {
        return channelAbilities(sn, request, "channleId");
    }

    /** Answers each asked channel and type with the state last set, "off" when never set. */
    private synchronized String channelAbilities(String sn, String request, String idKey) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        try {
            JSONArray out = new JSONArray();
            JSONArray channels = json(request).optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                JSONObject c = channels.optJSONObject(i);
                String id = c.optString("channleId");
                JSONArray types = c.optJSONArray("type");
                JSONArray detail = new JSONArray();
                for (int k = 0; types != null && k < types.length(); k++) {
                    String state = d.configs.get("ability." + id + "." + types.optString(k));
                    detail.put(new JSONObject().put("type", types.optString(k)).put("enable", state == null ? "off" : state));
                }
                out.put(new JSONObject().put(idKey, c.optInt("channleId")).put("detail", detail));
            }
            return reply(OK, new JSONObject().put("channels", out));
        } catch (Exception e) {
            return result(-1);
        }
    }

    public String SetBellMusic(String sn, String request) {
        return setConfig(sn, "bellMusic", request);
    }

    /** The device's ring tones (device.N.rings in the settings) and the index of the one chosen last. */
    public synchronized String GetBellMusicList(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < d.rings.length; i++) {
                list.put(new JSONObject().put("index", i).put("name", d.rings[i]));
            }
            return reply(OK, new JSONObject().put("list", list).put("ringIndex", json(d.configs.get("bellMusic")).optInt("index", -1)));
        } catch (Exception e) {
            return result(-1);
        }
    }

    public String SetRingMusicSize(String sn, String request) {
        return setConfig(sn, "ringSize", request);
    }

    public String GetRingMusicSize(String sn, String request) {
        return getConfig(sn, "ringSize");
    }

    public synchronized String ConfigHumanDetect(String request) {
        JSONObject req = json(request);
        return setConfig(req.optString("deviceId"), "humanDetect", request);
    }

    /** The alarm push config of each device of "deviceArray", in order; "null" for one never set. */
    public synchronized String BatchGetAlarmPushConfig(String request) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        JSONArray out = new JSONArray();
        JSONArray sns = json(request).optJSONArray("deviceArray");
        for (int i = 0; sns != null && i < sns.length(); i++) {
            Device d = mine(sns.optString(i));
            String config = d == null ? null : d.configs.get("alarmPush");
            out.put(config == null ? "null" : config);
        }
        try {
            return reply(OK, new JSONObject().put("ContentArray", out));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /** The Content of each alarm push service config of "NameArray", in order; "null" for one never set. */
    public synchronized String BatchGetConfigContent(String request) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        JSONArray out = new JSONArray();
        JSONArray names = json(request).optJSONArray("NameArray");
        for (int i = 0; names != null && i < names.length(); i++) {
            String content = accounts.get(currentUser).configs.get(names.optString(i));
            out.put(content == null ? "null" : content);
        }
        try {
            return reply(OK, new JSONObject().put("ContentArray", out));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /** Links the device "srcDev" with each of "dstDev" (a door station with its bells). */
    public synchronized String LinkThings(String request) {
        return link(request, true);
    }

    public synchronized String unLinkThings(String request) {
        return link(request, false);
    }

    private String link(String request, boolean add) {
        JSONObject req = json(request);
        String src = req.optString("srcDev");
        if (mine(src) == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONArray dst = req.optJSONArray("dstDev");
        for (int i = 0; dst != null && i < dst.length(); i++) {
            if (add) {
                links.add(src + "|" + dst.optString(i));
            } else {
                links.remove(src + "|" + dst.optString(i));
                links.remove(dst.optString(i) + "|" + src);
            }
        }
        return result(OK);
    }

    /** The devices linked to "doorDev" (answered as "bellDev") or to "bellDev" (answered as "doorDev"). */
    public synchronized String QueryLinkThings(String request) {
        JSONObject req = json(request);
        boolean door = req.has("doorDev");
        String sn = req.optString(door ? "doorDev" : "bellDev");
        if (mine(sn) == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        JSONArray linked = new JSONArray();
        for (String pair : links) {
            String[] ends = pair.split("\\|");
            if (ends[0].equals(sn)) {
                linked.put(ends[1]);
            } else if (ends[1].equals(sn)) {
                linked.put(ends[0]);
            }
        }
        try {
            return reply(OK, new JSONObject().put(door ? "bellDev" : "doorDev", linked));
        } catch (Exception e) {
            return result(-1);
        }
    }

    // ---- upgrade: a device is offered the version its settings name ----

    private static final String[][] UPGRADE_STEPS = {{"downloading", "50"}, {"downloading", "100"},
            {"upgrading", "50"}, {"upgrading", "100"}};

    /** The version of each asked device and the one it is offered (its own when none is). */
    public synchronized String getDeviceVersion(String request) {
        JSONArray out = new JSONArray();
        JSONArray sns = json(request).optJSONArray("DeviceSN");
        try {
            for (int i = 0; sns != null && i < sns.length(); i++) {
                Device d = mine(sns.optString(i));
                if (d != null) {
                    boolean offered = d.upgradeVersion != null;
                    out.put(new JSONObject().put("SN", d.sn).put("Status", d.upgradeStep < 0 ? "idle" : "upgrading")
                            .put("SWVersion", d.version).put("SoftBuild", d.build)
                            .put("UpgradeVersion", offered ? d.upgradeVersion : d.version)
                            .put("UpgradeBuild", offered ? d.upgradeBuild : d.build)
                            .put("UpgradeDescription", Base64.getEncoder().encodeToString(
                                    (offered ? d.upgradeDescription : "").getBytes(StandardCharsets.UTF_8)))
                            .put("UpgradeUrl", offered ? upgradeUrl(d) : ""));
                }
            }
            return reply(OK, new JSONObject().put("Devices", out));
        } catch (Exception e) {
            return result(-1);
        }
    }

    private String upgradeUrl(Device d) {
        return "http://" + faqIp + "/upgrade/" + d.sn + "/" + d.upgradeVersion;
    }

    /** Starts the upgrade to the offered version; the request's "packageUrl" must be the one offered. */
    public synchronized String UpgradeDevice(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        if (d.upgradeVersion == null || !upgradeUrl(d).equals(json(request).optString("packageUrl"))) {
            return result(NO_UPGRADE);
        }
        d.upgradeStep = 0;
        return result(OK);
    }

    /**
     * How far the device's upgrade is: each query answers the next step (downloading 50, 100,
     * upgrading 50, 100); at the last the device runs the new version. Idle at 0 when none runs.
     */
    public synchronized String QueryUpgradeProcess(String sn, String request) {
        Device d = mine(sn);
        if (d == null) {
            return result(currentUser == null ? NOT_LOGGED_IN : NO_DEVICE);
        }
        String[] step = d.upgradeStep < 0 ? new String[]{"idle", "0"} : UPGRADE_STEPS[d.upgradeStep++];
        if (d.upgradeStep == UPGRADE_STEPS.length) {
            finishUpgrade(d);
        }
        try {
            return reply(OK, new JSONObject().put("status", step[0]).put("percent", step[1]));
        } catch (Exception e) {
            return result(-1);
        }
    }

    private static void finishUpgrade(Device d) {
        d.version = d.upgradeVersion;
        d.build = d.upgradeBuild;
        d.upgradeVersion = null;
        d.upgradeStep = -1;
    }

    public String HubAccessDevUpgradeProcess(String sn, String request) {
        return getConfig(sn, "upgrade");
    }

    public String QueryDeviceUpgradeProgress(String user, String password, String sn) {
        return getConfig(sn, "upgrade");
    }

    public String QueryDeviceUpgradeProgressEX(String user, String password, String sn, String appId) {
        return getConfig(sn, "upgrade");
    }

    /**
     * Upgrades the device to the offered version, logging in with its user and password: the
     * listener hears each step (1 download, 2 upgrade) rise to 100, then the end.
     */
    public void startUpgrade(String user, String password, String sn, String url, IAppListener listener) {
        Device d;
        int error = 0;
        synchronized (this) {
            d = mine(sn);
            if (d == null) {
                error = NO_DEVICE;
            } else if (!d.user.equals(user) || !d.password.equals(password)) {
                error = WRONG_PASSWORD;
            } else if (d.upgradeVersion == null) {
                error = NO_UPGRADE;
            } else {
                finishUpgrade(d);
            }
        }
        if (listener == null) {
            return;
        }
        if (error != 0) {
            listener.onError(0, error);
            return;
        }
        for (String[] step : UPGRADE_STEPS) {
            listener.onPrgress(step[0].equals("downloading") ? 1 : 2, Integer.parseInt(step[1]));
        }
        listener.onUpgradeFinshed();
    }

    /** Resets a device's security code: {"Success":true} for a device the server knows, else its ErrorCode. */
    public synchronized String ResetSecurityCode(String sn, String key, int type, String appKey, int mode) {
        try {
            return devices.containsKey(sn) ? new JSONObject().put("Success", true).toString()
                    : new JSONObject().put("Success", false).put("ErrorCode", String.valueOf(NO_DEVICE)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    // ---- the message server: messages it is given, answered newest first ----

    static final int NO_MESSAGE = 30004;
    private final List<JSONObject> messages = new ArrayList<>();
    private long lastMessageId;

    /**
     * Keeps a message the server sends: {"Type":"SystemMessage"} for every account,
     * "UserPushMessage" for "Account", "VideoMessage" for the device "SN" (channel "ChannelID"),
     * with "Title", "Content", "Url", "ImageUrl". It gets the next MessageID and the Time (s) now.
     */
    public synchronized String PostMessage(String request) {
        JSONObject m = json(request);
        String type = m.optString("Type");
        if ("VideoMessage".equals(type) && !devices.containsKey(m.optString("SN"))) {
            return result(NO_DEVICE);
        }
        try {
            m.put("MessageID", ++lastMessageId).put("Time", new java.util.Date().getTime() / 1000);
            messages.add(m);
            return reply(OK, new JSONObject().put("MessageID", lastMessageId));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /** Whether the logged-in account (or anyone, for system messages) may read the message. */
    private boolean readable(JSONObject m) {
        String type = m.optString("Type");
        if ("UserPushMessage".equals(type)) {
            return m.optString("Account").equals(currentUser);
        }
        return !"VideoMessage".equals(type) || mine(m.optString("SN")) != null;
    }

    /**
     * The messages of {"Type"} older than "LastID" (-1: from the newest), at most "Count";
     * video messages of the account's devices, only of "SN" and "ChannelID" when given.
     */
    public synchronized String GetMessageList(String request) {
        JSONObject req = json(request);
        String type = req.optString("Type"), sn = req.optString("SN"), channel = req.optString("ChannelID");
        if (currentUser == null && !"SystemMessage".equals(type)) {
            return result(NOT_LOGGED_IN);
        }
        long lastId = req.optLong("LastID", -1);
        JSONArray out = new JSONArray();
        for (int i = messages.size() - 1; i >= 0 && out.length() < req.optInt("Count", 20); i--) {
            JSONObject m = messages.get(i);
            if (m.optString("Type").equals(type) && readable(m) && (lastId < 0 || m.optLong("MessageID") < lastId)
                    && (sn.isEmpty() || sn.equals(m.optString("SN")))
                    && (channel.isEmpty() || channel.equals(m.optString("ChannelID")))) {
                out.put(m);
            }
        }
        try {
            return reply(OK, new JSONObject().put("Messages", out));
        } catch (Exception e) {
            return result(-1);
        }
    }

    /** The message with that id, if the account may read it; 30004 otherwise. */
    public synchronized String GetMessageDetail(long messageId) {
        for (JSONObject m : messages) {
            if (m.optLong("MessageID") == messageId && readable(m)) {
                return reply(OK, json(m.toString()));
            }
        }
        return result(NO_MESSAGE);
    }

    /** Deletes the account's own messages of "MessageIDs" (system messages stay for the others). */
    public synchronized String DeleteMessages(String request) {
        if (currentUser == null) {
            return result(NOT_LOGGED_IN);
        }
        JSONArray ids = json(request).optJSONArray("MessageIDs");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (int j = messages.size() - 1; j >= 0; j--) {
                JSONObject m = messages.get(j);
                if (m.optLong("MessageID") == ids.optLong(i) && !"SystemMessage".equals(m.optString("Type")) && readable(m)) {
                    messages.remove(j);
                }
            }
        }
        return result(OK);
    }

    // ---- AES, Base64 text ----

    public String AesEncrypt(String key, String text) {
        return aes(Cipher.ENCRYPT_MODE, key, text, "MD5");
    }

    public String AesDecrypt(String key, String text) {
        return aes(Cipher.DECRYPT_MODE, key, text, "MD5");
    }

    public String AesEncrypt256(String key, String text) {
        return aes(Cipher.ENCRYPT_MODE, key, text, "SHA-256");
    }

    public String AesDecrypt256(String key, String text) {
        return aes(Cipher.DECRYPT_MODE, key, text, "SHA-256");
    }

    private static String aes(int mode, String key, String text, String digest) {
        if (key == null || text == null) {
            return "";
        }
        try {
            byte[] k = MessageDigest.getInstance(digest).digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
