package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored alarm message of an alarm peripheral (AP) behind an accessory gateway. Column names are
 * the ones AlarmMessageDao queries.
 */
@DatabaseTable(tableName = "ApAlarmMessage")
public class ApAlarmMessage {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "accessoryGatewayId")
    private String accessoryGatewayId;
    @DatabaseField(columnName = "alarmDeviceId")
    private String alarmDeviceId;
    @DatabaseField(columnName = "apType")
    private String apType;
    @DatabaseField(columnName = "hasLinkage")
    private int hasLinkage;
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

    public String getAccessoryGatewayId() {
        return accessoryGatewayId;
    }

    public void setAccessoryGatewayId(String accessoryGatewayId) {
        this.accessoryGatewayId = accessoryGatewayId;
    }

    public String getAlarmDeviceId() {
        return alarmDeviceId;
    }

    public void setAlarmDeviceId(String alarmDeviceId) {
        this.alarmDeviceId = alarmDeviceId;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public int getHasLinkage() {
        return hasLinkage;
    }

    public void setHasLinkage(int hasLinkage) {
        this.hasLinkage = hasLinkage;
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
