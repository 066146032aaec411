package com.mm.entity;

import com.mm.device.DeviceInfo;

/**
 * A talk to start: the device and channel, whether it is forwarded to a target id, and whether
 * the forwarding query is skipped.
 */
public class TalkParams {
    public DeviceInfo device;
    public int channel;
    public boolean transfer;
    public String targetId;
    public boolean skipQuery;
}
