/*
 * Holds one device's account-side details: name, remark, location, model, address, serial,
 * firmware, MAC, channel, creation time and a linked summary record. Most string fields start as
 * "", so their getters return empty text rather than null until a setter passes null. name has no
 * such default and stays null until it is set.
 */
package com.mm.android.mobilecommon.entity.account;

import com.mm.android.mobilecommon.entity.BaseEntity;

public class DeviceInfo extends BaseEntity {
    /**
     * A small id and name pair attached to the device through setSummary.
     */
    public static class DeviceSummary extends BaseEntity {
        public String summaryId;
        public String summaryName;
    }

    private long createdAt;
    private String name;
    private String remark2 = "";
    private String location = "";
    private String model = "";
    private String address = "";
    private String serial = "";
    private String firmware = "";
    private DeviceSummary summary;

    private int channel;
    private String mac="";

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSummary(DeviceSummary summary) {
        this.summary = summary;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getTitle() {
        return this.createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRemark(String remark) {
        // Stores into remark2, the field getRemark reads.
        this.remark2 = remark;
    }

    public String getRemark() {
        // Covers a prior setRemark(null), so the caller gets a non-null string in every case.
        if (null != remark2) {
            return remark2;
        }
        return "";
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public DeviceSummary getSummary() {
        return summary;
    }

    public String getMac() {
        return mac;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getSummaryId() {
        // Gives "" when no summary is attached; with a summary it returns summaryId as stored,
        // which may itself be null.
        if (null == summary) {
            return "";
        }
        return summary.summaryId;
    }
}
