package com.mm.entity;

/**
 * One part under a gateway: its serial, name, type (0 infrared, 1 door lock, 2 curtain, 3 alarm;
 * -1 for a header row) and online state (1 online).
 */
public class GatewayPartItem {
    private String sn;
    private String name;
    private int type;
    private int onlineState;

    public GatewayPartItem(String sn, String name, int type, int onlineState) {
        this.sn = sn;
        this.name = name;
        this.type = type;
        this.onlineState = onlineState;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getOnlineState() {
        return onlineState;
    }
}
