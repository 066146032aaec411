/*
 * A plain mutable holder for one row of the device push list. The list code fills it through
 * setters and reads it back through getters; it has no checks or derived values of its own.
 */
package com.mm.android.direct.cctv.push;

import com.mm.device.DeviceInfo;

/**
 * A row of the device push list: a device with its push switch state, or a section header (id -1
 * or -2). type is the device's group.
 */
public class PushListItem {
    private int id;
    private String name;
    private int type;
    private boolean pushOpen;
    /**
     * showPrompt and prompt are stored separately, and nothing here ties one to the other, so
     * prompt may be null while showPrompt is true.
     */
    private boolean showPrompt;
    private String prompt;
    /**
     * device is null until setDevice is called, and getDevice returns whatever object was last
     * set.
     */
    private DeviceInfo device;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPushOpen() {
        return pushOpen;
    }

    public void setPushOpen(boolean pushOpen) {
        this.pushOpen = pushOpen;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    public void setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }
}
