/*
 * ORMLite maps each instance to a row of the "ApAlarmMessage" table. It adds gateway, device,
 * peripheral-type and linkage columns to the ones StoredAlarmMessage declares, each read and
 * written through its own getter and setter.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored alarm message of an alarm peripheral (AP) behind an accessory gateway. Column names are
 * the ones AlarmMessageDao queries.
 */
@DatabaseTable(tableName = "ApAlarmMessage")
public class ApAlarmMessage extends StoredAlarmMessage {
    @DatabaseField(columnName = "accessoryGatewayId")
    private String accessoryGatewayId;
    @DatabaseField(columnName = "alarmDeviceId")
    private String alarmDeviceId;
    @DatabaseField(columnName = "apType")
    private String apType;
    /**
     * Stored as an int column, not a boolean; this class only keeps the number and does not
     * interpret it.
     */
    @DatabaseField(columnName = "hasLinkage")
    private int hasLinkage;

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
}
