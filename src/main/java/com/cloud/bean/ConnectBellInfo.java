/*
 * Plain holder for a bell's serial number and display name, set and read through paired accessors
 * that do no checks.
 */
package com.cloud.bean;

/** A door bell linked to a device. */
public class ConnectBellInfo {
    private String bellSN;
    private String bellName;

    public String getBellSN() { return bellSN; }
    public void setBellSN(String bellSN) { this.bellSN = bellSN; }
    public String getBellName() { return bellName; }
    public void setBellName(String bellName) { this.bellName = bellName; }
}
