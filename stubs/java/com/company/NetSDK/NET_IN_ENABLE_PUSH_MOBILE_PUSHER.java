// Stands in for the device SDK: the NET_IN_ENABLE_PUSH_MOBILE_PUSHER structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ENABLE_PUSH_MOBILE_PUSHER implements Serializable {
    public boolean bEnablePush;
}
