// Stands in for the device SDK: the CFG_RECORD_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class CFG_RECORD_INFO {
}
