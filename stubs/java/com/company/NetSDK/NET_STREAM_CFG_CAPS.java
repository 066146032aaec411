// Stands in for the device SDK: the NET_STREAM_CFG_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Plain field holder whose arrays start filled with new objects, including a 16-by-64 grid of
 * NET_RESOLUTION_INFO.
 */
public class NET_STREAM_CFG_CAPS implements Serializable {
    public int dwEncodeModeMask;
    public int nResolutionTypeNum;
    public NET_RESOLUTION_INFO[] stuResolutionTypes = Structs.arr(NET_RESOLUTION_INFO.class, 64);
    public boolean abIndivResolution;
    public int[] nIndivResolutionNums = new int[16];
    public NET_RESOLUTION_INFO[][] stuIndivResolutionTypes = grid();
    public int nH264ProfileRankNum;
    public byte[] bH264ProfileRank = new byte[4];
    public int nMinBitRateOptions;
    public int nMaxBitRateOptions;
    public int nFPSMax;
    public int[] nResolutionFPSMax = new int[64];
    static NET_RESOLUTION_INFO[][] grid() { NET_RESOLUTION_INFO[][] g = new NET_RESOLUTION_INFO[16][]; for (int i = 0; i < g.length; i++) g[i] = Structs.arr(NET_RESOLUTION_INFO.class, 64); return g; }
}
