// Stands in for the device SDK: the USER_MANAGE_INFO_NEW structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class USER_MANAGE_INFO_NEW implements Serializable {
    public OPR_RIGHT_NEW[] rightList;
    public USER_INFO_NEW[] userList;
}
