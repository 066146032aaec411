package com.mm.android.direct.alarm.boxmanager;

import com.mm.device.DeviceInfo;

/**
 * One alarm box row of AlarmBoxAdapter with its selected flag.
 */
class DeviceItem {
    private DeviceInfo device;
    private boolean selected;

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
