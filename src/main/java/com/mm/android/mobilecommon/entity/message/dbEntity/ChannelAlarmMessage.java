package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored alarm message of a device channel. Column names are the ones AlarmMessageManager2 queries.
 */
@DatabaseTable(tableName = "ChannelAlarmMessage")
public class ChannelAlarmMessage {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "deviceId")
    private String deviceId;
    @DatabaseField(columnName = "channelId")
    private String channelId;
    @DatabaseField(columnName = "alarmMessageId")
    private long alarmMessageId;
    @DatabaseField(columnName = "alarmTime")
    private long alarmTime;
    @DatabaseField(columnName = "alarmTimeStr")
    private String alarmTimeStr;
    @DatabaseField(columnName = "alarmTypeStr")
    private String alarmTypeStr;
    @DatabaseField(columnName = "checked")
    private int checked;
    @DatabaseField(columnName = "alarmQueryFlag")
    private int queryFlag;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getAlarmMessageId() {
        return alarmMessageId;
    }

    public void setAlarmMessageId(long alarmMessageId) {
        this.alarmMessageId = alarmMessageId;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmTimeStr() {
        return alarmTimeStr;
    }

    public void setAlarmTimeStr(String alarmTimeStr) {
        this.alarmTimeStr = alarmTimeStr;
    }

    public String getAlarmTypeStr() {
        return alarmTypeStr;
    }

    public void setAlarmTypeStr(String alarmTypeStr) {
        this.alarmTypeStr = alarmTypeStr;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(int queryFlag) {
        this.queryFlag = queryFlag;
    }
}
