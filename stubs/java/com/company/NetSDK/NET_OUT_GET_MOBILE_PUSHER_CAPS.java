// Stands in for the device SDK: the NET_OUT_GET_MOBILE_PUSHER_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_MOBILE_PUSHER_CAPS implements Serializable {
    public boolean bEnablePush;
    public boolean bAddNotification;
    public boolean bDelNotification;
    public boolean bSupportPriority;
}
