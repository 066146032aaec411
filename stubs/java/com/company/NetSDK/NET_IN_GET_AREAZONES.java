// Stands in for the device SDK: the NET_IN_GET_AREAZONES structure, with the members its callers use.
package com.company.NetSDK;

public class NET_IN_GET_AREAZONES {
    public int emType;
    public int nAreaNum;
    public int[] arrArea;
    public int nZoneNum;
    public int[] arrZones;
}
