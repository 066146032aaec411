// Stands in for the device SDK: the NET_OUT_NETAPP_LINK_STATUS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_NETAPP_LINK_STATUS implements Serializable {
    public boolean bWorking;
    public boolean bIPConflict;
}
