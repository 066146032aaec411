package com.mm.entity;

/**
 * Names the push config entry a web transmit call deletes.
 */
public class TransmitParams {
    public String token;
    public String configName;
    public String configSuffix;
    public int type = 1;
}
