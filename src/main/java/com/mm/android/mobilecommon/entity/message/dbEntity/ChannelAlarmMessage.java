package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored alarm message of a device channel, a table of the account database. The message centre
 * reads channel alarms from the pushes the phone keeps (AlarmMessageManager2), not from here.
 */
@DatabaseTable(tableName = "ChannelAlarmMessage")
public class ChannelAlarmMessage extends StoredAlarmMessage {
    @DatabaseField(columnName = "deviceId")
    private String deviceId;
    @DatabaseField(columnName = "channelId")
    private String channelId;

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
}
