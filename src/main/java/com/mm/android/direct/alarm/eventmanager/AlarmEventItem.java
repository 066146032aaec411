package com.mm.android.direct.alarm.eventmanager;

import com.mm.device.AlarmMessage;

/**
 * An alarm message together with the name of the part that raised it.
 */
public class AlarmEventItem {
    private AlarmMessage message;
    private String partName;

    public AlarmMessage getMessage() {
        return message;
    }

    public void setMessage(AlarmMessage message) {
        this.message = message;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getChannelName() {
        return partName;
    }
}
