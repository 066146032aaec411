// Stands in for the device SDK: the CFG_CAP_ACCESSCONTROL structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_CAP_ACCESSCONTROL implements Serializable {
    public int nAccessControlGroups;
}
