package com.mm.entity;

/**
 * Names a config or call on the device: the command and the channel it applies to.
 */
public class CallInfoParams {
    public String command;
    public int channel;
    public String method;
}
