/*
 * ORMLite-mapped record of one cloud device, holding its login, ports, ability and capacity
 * strings, sharing, alarm subscription, cover and time-zone settings. toDevice copies the fields
 * the screens need into a DeviceInfo and keeps a back reference to this entity. equals and
 * hashCode use the serial number alone. So two entities with different row ids but the same SN
 * count as one in sets and as map keys.
 */
package com.cloud.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mm.device.DeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A device of the cloud account, one row of CloudDevices. DeviceDao matches rows by sn and
 * filters them by devType, devicename and devPlatform.
 */
@DatabaseTable(tableName = "CloudDevices")
public class DeviceEntity implements Serializable {
    /**
     * generatedId means ORMLite assigns the id on insert. Before that it is 0, so toDevice gives
     * 1000000.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * The only key for equals and hashCode. Changing it while the entity sits in a HashSet or is a
     * HashMap key leaves the entry in the wrong bucket.
     */
    @DatabaseField(columnName = "sn")
    private String SN;
    @DatabaseField(columnName = "devicename")
    private String deviceName;
    @DatabaseField(columnName = "devType")
    private int deviceType;
    @DatabaseField(columnName = "devPlatform")
    private int devPlatform;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String passWord;
    @DatabaseField
    private String cloudFreePwd;
    @DatabaseField
    private int channelCount;
    @DatabaseField
    private String port;
    @DatabaseField
    private int rtspPort;
    @DatabaseField
    private String ability;
    @DatabaseField
    private String classType;
    @DatabaseField
    private String devVer;
    @DatabaseField
    private String capacity;
    @DatabaseField
    private int encryptMode;
    @DatabaseField
    private String isOnline;
    /**
     * toDevice treats only 1 as shared; any other value counts as not shared.
     */
    @DatabaseField
    private int isShared;
    @DatabaseField
    private int hasAccounts;
    @DatabaseField
    private String fromAccount;
    /**
     * Kept as a string. toDevice counts only "true" or "1" as subscribed; anything else, including
     * null, counts as not subscribed.
     */
    @DatabaseField
    private String alarmSunscription;
    @DatabaseField
    private int previewType;
    @DatabaseField
    private int playbackType;
    @DatabaseField
    private String devCoverPath;
    @DatabaseField
    private String devCoverMd5;
    @DatabaseField
    private int devCoverMode;
    @DatabaseField
    private int storageState;
    @DatabaseField
    private int areaIndex;
    @DatabaseField
    private int timeZone;
    /**
     * The time fields keep the strings as given; nothing here checks their format.
     */
    @DatabaseField
    private String beginSunTime;
    @DatabaseField
    private String endSumTime;
    @DatabaseField
    private int belongModule;

    /**
     * Not annotated, so ORMLite neither stores nor loads it; it lives only on the in-memory
     * object.
     */
    private List<String> channelNames;
    private List<SharedAccountEntity> shareAccounts;

    /**
     * The DeviceInfo the device screens use. Cloud devices carry their row id offset by 1000000,
     * and the door types (5 and 6) go in group 1, the others in group 0.
     */
    public DeviceInfo toDevice() {
        DeviceInfo info = new DeviceInfo();
        // For example, row id 7 becomes 1000007. ChannelEntity.toChannel uses the same 1000000
        // offset for channel ids.
        info.setId(id + 1000000);
        info.setSn(SN);
        // The serial number also fills the ip field, so any code that reads the DeviceInfo's ip
        // gets the SN.
        info.setIp(SN);
        info.setPort(port);
        info.setUsername(userName);
        info.setPassword(passWord);
        info.setDeviceName(deviceName);
        info.setChannelCount(channelCount);
        // For example, deviceType 6 gives group 1, while deviceType 4 gives group 0.
        info.setGroupId(deviceType == 5 || deviceType == 6 ? 1 : 0);
        info.setShared(isShared == 1);
        // The constant comes first in each comparison, so a null value gives false instead of
        // throwing.
        info.setSubscribed("true".equals(alarmSunscription) || "1".equals(alarmSunscription));
        // The back reference lets code that holds the DeviceInfo reach this stored entity and its
        // fields that are not copied over.
        info.setEntity(this);
        return info;
    }

    /** Two entities are the same device when their serial numbers match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceEntity)) {
            return false;
        }
        String other = ((DeviceEntity) o).SN;
        // Null-safe: two entities that both have a null SN are equal.
        return SN == null ? other == null : SN.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since the same SN gives the same hash. A null SN hashes to 0.
        return SN == null ? 0 : SN.hashCode();
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getSN() { return SN; }
    public void setSN(String SN) { this.SN = SN; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public int getDevPlatform() { return devPlatform; }
    public void setDevPlatform(int devPlatform) { this.devPlatform = devPlatform; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassWord() { return passWord; }
    public void setPassWord(String passWord) { this.passWord = passWord; }
    public String getCloudFreePwd() { return cloudFreePwd; }
    public void setCloudFreePwd(String cloudFreePwd) { this.cloudFreePwd = cloudFreePwd; }
    public int getChannelCount() { return channelCount; }
    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    /**
     * There is no setter for this field, so its value comes only from ORMLite filling the field
     * when it loads a row.
     */
    public int getRtspPort() { return rtspPort; }
    public String getAbility() { return ability; }
    public void setAbility(String ability) { this.ability = ability; }
    public void setClassType(String classType) { this.classType = classType; }
    public void setDevVer(String devVer) { this.devVer = devVer; }
    public String getCapacity() { return capacity; }
    public void setCapacity(String capacity) { this.capacity = capacity; }
    public int getEncryptMode() { return encryptMode; }
    public void setEncryptMode(int encryptMode) { this.encryptMode = encryptMode; }
    public String getIsOnline() { return isOnline; }
    public void setIsOnline(String isOnline) { this.isOnline = isOnline; }
    public int getIsShared() { return isShared; }
    public void setIsShared(int isShared) { this.isShared = isShared; }
    public int getHasAccounts() { return hasAccounts; }
    public void setHasAccounts(int hasAccounts) { this.hasAccounts = hasAccounts; }
    public void setFromAccount(String fromAccount) { this.fromAccount = fromAccount; }
    public String getAlarmSunscription() { return alarmSunscription; }
    public void setAlarmSunscription(String alarmSunscription) { this.alarmSunscription = alarmSunscription; }
    public int getPreviewType() { return previewType; }
    public void setPreviewType(int previewType) { this.previewType = previewType; }
    public int getPlaybackType() { return playbackType; }
    public void setPlaybackType(int playbackType) { this.playbackType = playbackType; }
    public void setDevCoverPath(String devCoverPath) { this.devCoverPath = devCoverPath; }
    public void setDevCoverMd5(String devCoverMd5) { this.devCoverMd5 = devCoverMd5; }
    public void setDevCoverMode(int devCoverMode) { this.devCoverMode = devCoverMode; }
    public void setStorageState(int storageState) { this.storageState = storageState; }
    public int getAreaIndex() { return areaIndex; }
    public void setAreaIndex(int areaIndex) { this.areaIndex = areaIndex; }
    public int getTimeZone() { return timeZone; }
    public void setTimeZone(int timeZone) { this.timeZone = timeZone; }
    public String getBeginSunTime() { return beginSunTime; }
    public void setBeginSunTime(String beginSunTime) { this.beginSunTime = beginSunTime; }
    public String getEndSumTime() { return endSumTime; }
    public void setEndSumTime(String endSumTime) { this.endSumTime = endSumTime; }
    public void setBelongModule(int belongModule) { this.belongModule = belongModule; }
    public void setChannelNames(List<String> channelNames) { this.channelNames = channelNames; }
    public void setShareAccounts(List<SharedAccountEntity> shareAccounts) { this.shareAccounts = shareAccounts; }
}
