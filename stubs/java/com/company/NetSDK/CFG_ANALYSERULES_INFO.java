// Stands in for the device SDK: the CFG_ANALYSERULES_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ANALYSERULES_INFO implements Serializable {
    public int nRuleCount;
    public CFG_RULE_INFO[] pRuleBuf;
    public Object[] pIvsRuleBuf;
    public CFG_ANALYSERULES_INFO(int maxRules) { pRuleBuf = Structs.arr(CFG_RULE_INFO.class, maxRules); pIvsRuleBuf = new Object[maxRules]; for (int i = 0; i < maxRules; i++) pIvsRuleBuf[i] = new CFG_IVS_LETRACK_INFO(); }
}
