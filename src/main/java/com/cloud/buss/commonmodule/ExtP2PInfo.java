package com.cloud.buss.commonmodule;

/** An extra port of a device to open through P2P, next to its main port. */
public class ExtP2PInfo {
    private int dstPort;

    public int getDstPort() { return dstPort; }
    public void setDstPort(int dstPort) { this.dstPort = dstPort; }
}
