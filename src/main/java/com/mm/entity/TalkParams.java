package com.mm.entity;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;

/**
 * A talk to start: the device, the play window it belongs to as channel (-1 for none), whether it
 * is forwarded to a target id (the talk channel as text), and whether the forwarding query is
 * skipped. The remaining flags are how the screens describe the talk they ask for.
 */
public class TalkParams {
    public DeviceInfo device;
    public int channel;
    public boolean transfer;
    public String targetId;
    public boolean skipQuery;
    public int mode;
    public boolean enabled;
    public boolean isTransfer;
    public boolean isRecord;
    public boolean autoStart;
    public LoginHandle loginHandle;
}
