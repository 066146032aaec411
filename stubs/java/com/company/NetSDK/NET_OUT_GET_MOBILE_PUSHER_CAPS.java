// Stands in for the device SDK: the NET_OUT_GET_MOBILE_PUSHER_CAPS structure, with the members its callers use.
package com.company.NetSDK;

public class NET_OUT_GET_MOBILE_PUSHER_CAPS {
    public boolean bEnablePush;
    public boolean bAddNotification;
    public boolean bDelNotification;
    public boolean bSupportPriority;
}
