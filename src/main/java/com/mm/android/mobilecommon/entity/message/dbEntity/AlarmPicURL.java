/*
 * ORMLite maps each instance to one row of the "AlarmPicURL" table. A row links a single picture
 * URL to an alarm through the message, device and channel ids, so an alarm with several pictures
 * takes several rows.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One picture URL of an alarm message. Column names are the ones AlarmPicUrlDao queries.
 */
@DatabaseTable(tableName = "AlarmPicURL")
public class AlarmPicURL {
    /**
     * The database assigns the id on insert, so a new object holds 0 until it is created through
     * the DAO.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "alarmMessageId")
    private long alarmMessageId;
    @DatabaseField(columnName = "alarmDeviceId")
    private String alarmDeviceId;
    @DatabaseField(columnName = "alarmChannelId")
    private String alarmChannelId;
    @DatabaseField(columnName = "picURL")
    private String picURL;

    public void setAlarmMessageId(long alarmMessageId) {
        this.alarmMessageId = alarmMessageId;
    }

    public void setAlarmDeviceId(String alarmDeviceId) {
        this.alarmDeviceId = alarmDeviceId;
    }

    public void setAlarmChannelId(String alarmChannelId) {
        this.alarmChannelId = alarmChannelId;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }
}
