/*
 * Holds one video record's metadata, from channel and time range through file, cloud and stream
 * details, as plain fields filled by setters and read back by getters. RecordQueryType maps each
 * record filter to a code string, grouped as device, cloud and Saas codes. StorageLocation says
 * whether the record lives on the device or in a private or public cloud.
 */
package com.mm.android.mobilecommon.entity;

public class RecordInfo extends BaseEntity {
    private int channelIndex; //录像对应的通道Index
    private long startTime;
    private long endTime;
    private String fileName;
    private String fileUrl;
    private String cloudId;
    private String recordTag;
    private int streamType;
    private String filePath;
    private long fileLength;
    private long duration;
    private StorageLocation storageLocation;
    private RecordQueryType queryType; //录像的类型

    private String extraDataA;
    private String extraDataB;
    private String extraDataC;
    private String deviceId;
    private String recordId;
    private String pictureUrl; // the record's thumbnail, as the cloud lists it
    private String address; // where the cloud serves the record's stream, with its url and token
    private String url;
    private String token;

    /**
     * title and subtitle are public, so callers may assign them directly as well as through
     * setTitle and setSubtitle.
     */
    public String title;
    public String subtitle;

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setQueryType(RecordQueryType queryType) {
        this.queryType = queryType;
    }

    /**
     * Device codes are words, cloud codes are numeric strings, and the group from SaasDeviceAll on
     * uses lowercase words, so DeviceAll's "All" differs from SaasDeviceAll's "all". CloudNiceDay
     * and the plain All, Manual and Event constants carry an empty code.
     */
    public enum RecordQueryType {
        DeviceAll("All"),
        DeviceManual("Manual"),
        DeviceEvent("Event"),
        DeviceHeaderDetect("HeaderDetect"),

        CloudManual("1"),
        CloudVideoMsg("2"),
        CloudAlarmMsg("1000"),
        CloudHeaderDetect("1001"),
        CloudTimeRecord("2000"),
        CloudNiceDay(""),

        SaasDeviceAll("all"),
        DeviceDetect("videomotion"),
        DeviceNormal("normal"),
        DeviceHuman("human"),

        All(""),
        Manual(""),
        Event("");

        private String code;

        RecordQueryType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * recordId is a separate field from cloudId, which getId returns; setting one never changes
     * the other.
     */
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStorageLocation(StorageLocation storageLocation) {
        this.storageLocation = storageLocation;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returned as set, not derived from startTime and endTime, so the three values can disagree
     * unless callers keep them in step.
     */
    public long getDuration() {
        return duration;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Null until setStorageLocation is called, because no default location is assigned.
     */
    public StorageLocation getStorageLocation() {
        return this.storageLocation;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /** The cloud's id of the record, the key the record lists select it by. */
    public String getId() {
        return cloudId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setRecordTag(String recordTag) {
        this.recordTag = recordTag;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSubtitle(String subTitle) {
        this.subtitle = subTitle;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setExtraDataA(String extraDataA) {
        this.extraDataA = extraDataA;
    }

    public String getRecordTag() {
        return recordTag;
    }

    public void setExtraDataB(String extraDataB) {
        this.extraDataB = extraDataB;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setExtraDataC(String extraDataC) {
        this.extraDataC = extraDataC;
    }

    public String getTitle() {
        return this.title;
    }

    public String getExtraDataC() {
        return extraDataC;
    }

    public enum StorageLocation {
        DeviceLocal,
        PrivateCloud,
        PublicCloud
    }
}
