// Stands in for the device SDK: the CFG_RULE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_RULE_INFO implements Serializable {
    public int dwRuleType;
}
