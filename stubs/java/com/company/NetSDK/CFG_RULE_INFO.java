// Stands in for the device SDK: the CFG_RULE_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_RULE_INFO {
    public int dwRuleType;
}
