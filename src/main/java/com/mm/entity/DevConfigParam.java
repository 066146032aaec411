package com.mm.entity;

/**
 * A numbered device config and the channel it applies to.
 */
public class DevConfigParam {
    public int command;
    public int channel;
}
