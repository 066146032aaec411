/*
 * Device record that extends DeviceInfo with a list of AlarmPart channels and reports port "0"
 * both by default and whenever the parent's port is null.
 */
package com.mm.device;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceItem extends DeviceInfo implements Serializable {
    private ArrayList<AlarmPart> channels;

    public DeviceItem() {
        setPort("0");
    }

    @Override
    public String getPort() {
        if (super.getPort() != null) {
            return super.getPort();
        }
        return "0";
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getChannels.
     */
    public void setChannels(ArrayList<AlarmPart> list) {
        this.channels = list;
    }

    public ArrayList<AlarmPart> getChannels() {
        return this.channels;
    }
}
