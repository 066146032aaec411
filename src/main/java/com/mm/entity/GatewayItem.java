package com.mm.entity;

/**
 * One gateway of a device as the gateway list shows it: its channel (as text), its name and its
 * type (0 camera, 1 USB; -1 for a header row).
 */
public class GatewayItem {
    private String channel;
    private String name;
    private int type;

    public GatewayItem(String channel, String name, int type) {
        this.channel = channel;
        this.name = name;
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
