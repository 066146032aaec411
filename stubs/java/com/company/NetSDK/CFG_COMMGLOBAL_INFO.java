// Stands in for the device SDK: the CFG_COMMGLOBAL_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_COMMGLOBAL_INFO implements Serializable {
    public boolean bEnable;
    public int emCurrentScene;
    public CFG_SCENE_INFO[] stuScense = new CFG_SCENE_INFO[5];
    public CFG_COMMGLOBAL_INFO(int nMaxAlarmInChannels) { for (int i = 0; i < stuScense.length; i++) stuScense[i] = new CFG_SCENE_INFO(nMaxAlarmInChannels); }
}
