/*
 * Mutable holder for what the cloud reports about a device during adding. JsonUtil.parseDeviceInfo
 * fills it in CheckDeviceIsOnlineTask, and the same object is then passed back to that task's
 * listener. Several fields are strings rather than booleans, so callers compare their text.
 * onOffLine decides the online check: 1 means online and any other value means offline.
 */
package com.cloud.buss.adddevice;

import java.util.List;

/** What the cloud says about a device being added: whether it exists, its platform, owners and state. */
public class AddDeviceInfo {
    private String deviceSN;
    private String deviceCode;
    private String deviceSerial;
    private String mClass;
    private String devExist;
    private String devCodeMatch;
    private int platForm;
    /**
     * CheckDeviceIsOnlineTask treats exactly 1 as online and maps it to result 0; any other value,
     * 0 included, gives result 1.
     */
    private int onOffLine;
    private String deviceFamily;
    private int pairMode;
    private List<String> users;

    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public void setDeviceCode(String deviceCode) { this.deviceCode = deviceCode; }
    public void setDeviceSerial(String deviceSerial) { this.deviceSerial = deviceSerial; }
    public String getmClass() { return mClass; }
    public void setmClass(String mClass) { this.mClass = mClass; }
    public String getDevExist() { return devExist; }
    public void setDevExist(String devExist) { this.devExist = devExist; }
    public String getDevCodeMatch() { return devCodeMatch; }
    public void setDevCodeMatch(String devCodeMatch) { this.devCodeMatch = devCodeMatch; }
    public int getPlatForm() { return platForm; }
    public void setPlatForm(int platForm) { this.platForm = platForm; }
    public int getOnOffLine() { return onOffLine; }
    public void setOnOffLine(int onOffLine) { this.onOffLine = onOffLine; }
    public void setDeviceFamily(String deviceFamily) { this.deviceFamily = deviceFamily; }
    public void setPairMode(int pairMode) { this.pairMode = pairMode; }
    public List<String> getUsers() { return users; }
    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setUsers(List<String> users) { this.users = users; }
}
