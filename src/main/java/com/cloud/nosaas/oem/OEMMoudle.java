/*
 * Keeps one process-wide set of OEM values behind a lazily created singleton. ConfigParser walks
 * config.xml and calls set with each element name and its trimmed text, so each value found
 * replaces its default and any element left out keeps the default. Most values stay as text, even
 * flag-like ones such as HttpsEnable, while EnableDoorAlarm, NeedCloudAccount and NeedSynchronize
 * are parsed to booleans. Callers read through the getters, and a few fields also have public
 * setters that change them after parsing.
 */
package com.cloud.nosaas.oem;

/**
 * The OEM settings of this build: push and token servers, the cloud account switch and the
 * default channel name. ConfigParser fills it from the config.xml asset at start; the values below
 * stand until then. Every server defaults to this machine.
 */
public class OEMMoudle {
    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked check also sees a fully
     * built object.
     */
    private static volatile OEMMoudle sInstance;

    private String apiKey = "";
    private String senderID = "";
    private String clientId = "";
    private String identifier = "";
    /**
     * Held as text; nothing in this class parses it, so "false", "FALSE" or "no" from config.xml
     * are all kept exactly as given.
     */
    private String isIdentifier = "false";
    private String isOSVersion = "false";
    private String defaultChnName = "Channel";
    private String androidPushServer = "127.0.0.1";
    private String androidPushPort = "443";
    private String iOSPushServer = "127.0.0.1";
    private String iOSPushPort = "443";
    private String tokenSvrAddr = "127.0.0.1";
    private String tokenSvrAddrPortHttp = "80";
    private String tokenSvrAddrPortHttps = "443";
    private String usServerAddr = "127.0.0.1";
    private String httpsEnable = "false";
    private boolean enableDoorAlarm;
    private boolean needCloudAccount = true;
    private boolean needSynchronize;
    /**
     * Replaced, never changed in place: P2PInfo has only final fields, so each P2P element builds
     * a new object.
     */
    private P2PInfo p2pInfo = new P2PInfo("127.0.0.1", 8800, "");

    public static OEMMoudle instance() {
        if (sInstance == null) {
            synchronized (OEMMoudle.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new OEMMoudle();
                }
            }
        }
        return sInstance;
    }

    /** Sets the value named by a config.xml element; unknown names are ignored. */
    void set(String name, String value) {
        // The name must not be null, since a switch on a null String throws NullPointerException;
        // ConfigParser only calls this after a start tag has set a name. Matching is
        // case-sensitive, so "apikey" falls to default and is ignored.
        switch (name) {
            case "ApiKey": apiKey = value; break;
            case "SenderID": senderID = value; break;
            case "ClientId": clientId = value; break;
            case "Identifier": identifier = value; break;
            case "IsIdentifier": isIdentifier = value; break;
            case "IsOSVersion": isOSVersion = value; break;
            case "DefaultChnName": defaultChnName = value; break;
            case "AndroidPushServer": androidPushServer = value; break;
            case "AndroidPushPort": androidPushPort = value; break;
            case "IOSPushServer": iOSPushServer = value; break;
            case "IOSPushPort": iOSPushPort = value; break;
            case "TokenSvrAddr": tokenSvrAddr = value; break;
            case "TokenSvrAddrPortHttp": tokenSvrAddrPortHttp = value; break;
            case "TokenSvrAddrPortHttps": tokenSvrAddrPortHttps = value; break;
            case "UsServerAddr": usServerAddr = value; break;
            case "HttpsEnable": httpsEnable = value; break;
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // gives false, which for NeedCloudAccount replaces its true default.
            case "EnableDoorAlarm": enableDoorAlarm = Boolean.parseBoolean(value); break;
            case "NeedCloudAccount": needCloudAccount = Boolean.parseBoolean(value); break;
            case "NeedSynchronize": needSynchronize = Boolean.parseBoolean(value); break;
            // Each P2P element copies the other two values from the current P2PInfo, so the three
            // elements may come in any order; e.g. P2PPort 9000 after P2PServer gives that server,
            // port 9000 and the old password.
            case "P2PServer": p2pInfo = new P2PInfo(value, p2pInfo.getPort(), p2pInfo.getPassword()); break;
            // Integer.parseInt throws NumberFormatException for text like "88a" or a number
            // outside int range; ConfigParser's catch then ends the whole parse, so the elements
            // after this one keep their defaults.
            case "P2PPort": p2pInfo = new P2PInfo(p2pInfo.getP2PServer(), Integer.parseInt(value), p2pInfo.getPassword()); break;
            case "P2PPassword": p2pInfo = new P2PInfo(p2pInfo.getP2PServer(), p2pInfo.getPort(), value); break;
            default: break;
        }
    }

    public String getApiKey() { return apiKey; }
    /**
     * A value set here is overwritten if ConfigParser runs again and config.xml holds that
     * element.
     */
    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public String getSenderID() { return senderID; }
    public void setSenderID(String senderID) { this.senderID = senderID; }
    public String getClientId() { return clientId; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getIsIdentifier() { return isIdentifier; }
    public void setIsIdentifier(String isIdentifier) { this.isIdentifier = isIdentifier; }
    public String getIsOSVersion() { return isOSVersion; }
    public void setIsOSVersion(String isOSVersion) { this.isOSVersion = isOSVersion; }
    public String getDefaultChnName() { return defaultChnName; }
    public String getAndroidPushServer() { return androidPushServer; }
    public String getAndroidPushPort() { return androidPushPort; }
    public String getIOSPushServer() { return iOSPushServer; }
    public String getIOSPushPort() { return iOSPushPort; }
    /**
     * Reads the same field as getIOSPushServer, so the two always return the same value; the same
     * holds for getIOSPushServerPort and getIOSPushPort.
     */
    public String getIOSPushServerAddr() { return iOSPushServer; }
    public String getIOSPushServerPort() { return iOSPushPort; }
    public String getTokenSvrAddr() { return tokenSvrAddr; }
    public String getTokenSvrAddrPortHttp() { return tokenSvrAddrPortHttp; }
    public String getTokenSvrAddrPortHttps() { return tokenSvrAddrPortHttps; }
    public String getUsServerAddr() { return usServerAddr; }
    public String getHttpsEnable() { return httpsEnable; }
    public boolean isEnableDoorAlarm() { return enableDoorAlarm; }
    public void setEnableDoorAlarm(boolean enableDoorAlarm) { this.enableDoorAlarm = enableDoorAlarm; }
    public boolean isNeedCloudAccount() { return needCloudAccount; }
    public void setNeedCloudAccount(boolean needCloudAccount) { this.needCloudAccount = needCloudAccount; }
    public boolean isNeedSynchronize() { return needSynchronize; }
    public P2PInfo getP2pInfo() { return p2pInfo; }
}
