package com.mm.module.manager.alarmout;

import com.company.NetSDK.CFG_EXALARMOUTPUT_INFO;

import java.io.Serializable;

/**
 * An output of the alarm box attached to a device, with its "ExAlarmOut" config (output mode 0
 * auto, 1 manual, 2 off).
 */
public class BoxChannel implements Serializable {
    private final int index;
    private final CFG_EXALARMOUTPUT_INFO config;

    public BoxChannel(int index, CFG_EXALARMOUTPUT_INFO config) {
        this.index = index;
        this.config = config;
    }

    public int getIndex() {
        return index;
    }

    public CFG_EXALARMOUTPUT_INFO getConfig() {
        return config;
    }
}
