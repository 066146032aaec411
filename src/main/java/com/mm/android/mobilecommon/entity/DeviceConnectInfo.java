/*
 * Turns a device's numeric settings into the string record this class holds, all in the
 * fourteen-argument constructor, and exposes each field through a getter and setter. The
 * constructor maps the device type code to a label. It then picks a connect mode, which decides
 * whether p2pId, ddnsHost or domainName carries the device URI. It builds one key from the URI and
 * the type label, adding the IP address in IP mode. That key feeds every AesUtils call, so the
 * user name, password and host fields all depend on the chosen mode.
 */
package com.mm.android.mobilecommon.entity;

import com.mm.android.mobilecommon.utils.AesUtils;

public class DeviceConnectInfo {
    private String authCode;
    private String connectMode;
    private String deviceId;
    private String deviceType;
    private String p2pId;
    private String ddnsHost;
    private String domainName;
    private String ipAddress;
    private String userName;
    private String password;
    private String deviceName;
    private String channelCount;
    private String mainStreamType;
    private String extraStreamType;
    private String remark;
    private String nickname;
    private String autoLogin;
    private String ownerId;
    private String shareCode;
    private String memo;

    /**
     * Leaves every field null, including remark, nickname and memo, which the other constructor
     * sets to the empty string.
     */
    public DeviceConnectInfo() {
    }

    public DeviceConnectInfo(String deviceId,
                             int connectMode,
                             int deviceType,
                             String deviceUri, String ipAddress, String userName, String password, String deviceName,
                             int channelCount, int mainStreamType, int extraStreamType,
                             int autoLogin, String ownerId, String shareCode) {
        this.deviceId = deviceId;

        // Starts at "CCTV", so every type code other than 1 or 2 is stored as "CCTV", not only 0;
        // the switch overrides the label only for 1 and 2.
        String strDeviceType = "CCTV";

        switch (deviceType) {
            case 0:
                strDeviceType = "CCTV";
                break;
            case 1:
                strDeviceType = "DOOR";
                break;
            case 2:
                strDeviceType = "ALARM";
                break;
            default:
                break;
        }

        this.deviceType = strDeviceType;

        String strConnectMode;
        // Filled only inside a known connect mode. For a mode outside 0 to 5 the key is never
        // filled, and connectMode, authCode, p2pId, ddnsHost, domainName and ipAddress stay null.
        // The user name and password below still go through AesUtils with that unfilled key.
        String key = "";
        switch (connectMode) {
            case 0:
                // The key is the URI and the type label joined by an underscore; for example URI
                // "u1" with type code 1 gives "u1_DOOR". authCode is AesUtils.encryptAes256 of the
                // device id with that key.
                key = deviceUri + "_" + strDeviceType;

                authCode = AesUtils.encryptAes256(deviceId, key);

                // Mode 0 keeps the raw URI as p2pId and blanks the host fields; mode 5 below does
                // exactly the same, so both codes yield "P2POverSea".
                strConnectMode = "P2POverSea";
                this.connectMode = strConnectMode;
                this.p2pId = deviceUri;
                this.ddnsHost = "";
                this.domainName = "";
                this.ipAddress = "";
                break;
            case 1:
                key = deviceUri + "_" + strDeviceType;

                authCode = AesUtils.encryptAes256(deviceId, key);

                strConnectMode = "QuickDDNS";
                this.connectMode = strConnectMode;
                this.p2pId = "";
                // Modes 1 and 2 keep no p2pId; the URI is stored only in transformed form in
                // ddnsHost. Here the key is the first argument of encryptAes256Compat, while
                // encryptAes256 above takes the device id first and the key second.
                this.ddnsHost = AesUtils.encryptAes256Compat(key, deviceUri);
                this.domainName = "";
                this.ipAddress = "";
                break;
            case 2:
                key = deviceUri + "_" + strDeviceType;

                authCode = AesUtils.encryptAes256(deviceId, key);

                // Sets the same fields as mode 1; only the connectMode label differs.
                strConnectMode = "DahuaDDNS";
                this.connectMode = strConnectMode;
                this.p2pId = "";
                this.ddnsHost = AesUtils.encryptAes256Compat(key, deviceUri);
                this.domainName = "";
                this.ipAddress = "";
                break;
            case 3:
                // IP mode adds the address to the key; for example URI "u1", address "h1" and type
                // code 0 give "u1_h1_CCTV". The same device under another address therefore gets a
                // different key and authCode.
                key = deviceUri + "_" + ipAddress + "_" + strDeviceType;

                authCode = AesUtils.encryptAes256(deviceId, key);

                strConnectMode = "IP";
                this.connectMode = strConnectMode;
                this.p2pId = "";
                this.ddnsHost = "";
                // The transformed URI goes to domainName instead of ddnsHost, and ipAddress is
                // kept as given, while every other mode blanks it.
                this.domainName = AesUtils.encryptAes256Compat(key, deviceUri);
                this.ipAddress = ipAddress;
                break;
            case 4:
                key = deviceUri + "_" + strDeviceType;

                authCode = AesUtils.encryptAes256(deviceId, key);

                // Mode 4 matches modes 0 and 5 except for its "P2P" label.
                strConnectMode = "P2P";
                this.connectMode = strConnectMode;
                this.p2pId = deviceUri;
                this.ddnsHost = "";
                this.domainName = "";
                this.ipAddress = "";
                break;
            case 5:
                key = deviceUri + "_" + strDeviceType;

                authCode = AesUtils.encryptAes256(deviceId, key);

                strConnectMode = "P2POverSea";
                this.connectMode = strConnectMode;
                this.p2pId = deviceUri;
                this.ddnsHost = "";
                this.domainName = "";
                this.ipAddress = "";
                break;
            default:
                break;
        }

        // Both credentials use the key chosen above, so they change with the connect mode, the
        // URI, the type label and, in IP mode, the address.
        this.userName = AesUtils.encryptAes256Compat(key, userName);
        this.password = AesUtils.encryptAes256Compat(key, password);
        this.deviceName = deviceName;
        // Stored as a decimal string, for example 16 becomes "16".
        this.channelCount = channelCount + "";

        // Main stream codes run 0 to 1, while extra stream codes below run 1 to 2; any other value
        // leaves the field null.
        switch (mainStreamType) {
            case 0:
                this.mainStreamType = "StreamMain";
                break;
            case 1:
                this.mainStreamType = "StreamExtra";
                break;
            default:
                break;
        }

        switch (extraStreamType) {
            case 1:
                this.extraStreamType = "StreamMain";
                break;
            case 2:
                this.extraStreamType = "StreamExtra";
                break;
            default:
                break;
        }

        this.remark = "";
        this.nickname = "";
        // Only 0 and 1 map to "false" and "true"; any other value leaves autoLogin null.
        switch (autoLogin) {
            case 0:
                this.autoLogin = "false";
                break;
            case 1:
                this.autoLogin = "true";
                break;
            default:
                break;
        }

        this.ownerId = ownerId;
        this.shareCode = shareCode;
        this.memo = "";
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getP2pId() {
        return p2pId;
    }

    public void setP2pId(String p2pId) {
        this.p2pId = p2pId;
    }

    public String getDdnsHost() {
        return ddnsHost;
    }

    public void setDdnsHost(String ddnsHost) {
        this.ddnsHost = ddnsHost;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(String channelCount) {
        this.channelCount = channelCount;
    }

    public String getMainStreamType() {
        return mainStreamType;
    }

    public void setMainStreamType(String mainStreamType) {
        this.mainStreamType = mainStreamType;
    }

    public String getExtraStreamType() {
        return extraStreamType;
    }

    public void setExtraStreamType(String extraStreamType) {
        this.extraStreamType = extraStreamType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    // Push settings of a door device, copied when the device is synchronised to the account.
    private String pushEnabled;
    private String pushConfig;
    private String pushChannels;

    public void setPushEnabled(String pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setPushConfig(String pushConfig) {
        this.pushConfig = pushConfig;
    }

    public void setPushChannels(String pushChannels) {
        this.pushChannels = pushChannels;
    }
}
