// Stands in for the device SDK: the USER_MANAGE_INFO_NEW structure, with the members its callers use.
package com.company.NetSDK;

public class USER_MANAGE_INFO_NEW {
    public OPR_RIGHT_NEW[] rightList;
    public USER_INFO_NEW[] userList;
}
