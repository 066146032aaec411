package com.mm.entity;

/**
 * A config to write to the device under a command, for one channel.
 */
public class PacketParam {
    public String command;
    public int channel;
    public Object config;
}
