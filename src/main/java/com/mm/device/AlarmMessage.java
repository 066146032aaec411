/*
 * Serializable value holder for one alarm record: the device serial and name, a channel number,
 * the alarm time, type and content, two flags, a uid, a level and a status. Every field is read
 * and written only through plain accessors, with no checks or conversions, so any string or int is
 * kept exactly as given. Because the class is Serializable, whole instances can be written out as
 * streams, and toString gives a one-line summary for logging.
 */
package com.mm.device;

import java.io.Serializable;

public class AlarmMessage implements Serializable {

    private int id;
    private String deviceSN;
    private int channelNum;
    private String deviceName;
    /**
     * The time is kept as a string in whatever format the caller supplies; nothing here parses or
     * checks it.
     */
    private String alarmTime;
    private String alarmType;
    private String content;
    private boolean checked;
    private boolean alarmEnable;
    private String uid;
    private int level;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAlarmEnable(boolean alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The summary is labelled "Messages" and leaves out content, level and status, so two
     * instances that differ only in those fields print the same.
     */
    @Override
    public String toString() {
        return "Messages [id=" + id + ", deviceSN=" + deviceSN + ", deviceName=" + deviceName + ", uid=" + uid + ", channelNum=" + channelNum + ", alarmType=" + alarmType + ", alarmTime=" + alarmTime + ", checked=" + checked + ", alarmEnable=" + alarmEnable + "]";
    }
}
