// Stands in for the device SDK: the NET_OUT_NETAPP_LINK_STATUS structure, with the members its callers use.
package com.company.NetSDK;

public class NET_OUT_NETAPP_LINK_STATUS {
    public boolean bWorking;
    public boolean bIPConflict;
}
