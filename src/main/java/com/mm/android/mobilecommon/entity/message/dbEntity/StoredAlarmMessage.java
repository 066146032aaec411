/*
 * Abstract ORMLite base with the alarm columns: message id, time as a number and as text, type
 * text, and checked and query flags, each behind a plain accessor. It has no @DatabaseTable of its
 * own; a concrete subclass supplies the table name and its own key columns.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns every stored alarm message has, whether it came from a channel or an alarm peripheral;
 * ORMLite stores them with the table of the subclass.
 */
public abstract class StoredAlarmMessage {
    /**
     * Generated row key; it is private with no accessor, so only ORMLite sets and reads it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "alarmMessageId")
    private long alarmMessageId;
    @DatabaseField(columnName = "alarmTime")
    private long alarmTime;
    /**
     * Text form of alarmTime in its own column; the setters don't keep the two in step, so a
     * caller changing one must set the other.
     */
    @DatabaseField(columnName = "alarmTimeStr")
    private String alarmTimeStr;
    @DatabaseField(columnName = "alarmTypeStr")
    private String alarmTypeStr;
    /**
     * checked and queryFlag are ints, not booleans, and any value given is stored as is.
     */
    @DatabaseField(columnName = "checked")
    private int checked;
    /**
     * The field name differs from its column, so queries must use alarmQueryFlag.
     */
    @DatabaseField(columnName = "alarmQueryFlag")
    private int queryFlag;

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
