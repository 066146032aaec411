// Stands in for the device SDK: the CFG_ANALYSEGLOBAL_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ANALYSEGLOBAL_INFO implements Serializable {
    public byte[] szSceneType = new byte[128];
    public byte[][] szSceneTypeList;
    public CFG_ANALYSEGLOBAL_INFO(int nSceneTypeNum, int nSceneTypeLen) { szSceneTypeList = new byte[nSceneTypeNum][nSceneTypeLen]; }
}
