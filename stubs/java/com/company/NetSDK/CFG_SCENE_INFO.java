// Stands in for the device SDK: the CFG_SCENE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SCENE_INFO implements Serializable {
    public int emName;
    public int nAlarmInChannelsCount;
    public int nRetAlarmInChannelsCount;
    public int[] pnAlarmInChannels;
    public CFG_SCENE_INFO(int nMaxAlarmInChannels) { pnAlarmInChannels = new int[nMaxAlarmInChannels]; nAlarmInChannelsCount = nMaxAlarmInChannels; }
}
