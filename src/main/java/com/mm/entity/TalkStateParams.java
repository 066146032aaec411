package com.mm.entity;

import com.mm.device.DeviceInfo;

/**
 * The talk whose state is checked before it is stopped.
 */
public class TalkStateParams {
    public DeviceInfo device;
    /** The door-call target the talk went to. */
    public String target;
    public Object data;

    @Override
    public String toString() {
        return "TalkStateParams{device=" + (device == null ? null : device.getId()) + ", target="
                + target + "}";
    }
}
