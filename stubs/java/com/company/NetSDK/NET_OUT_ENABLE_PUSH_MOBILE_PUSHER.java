// Stands in for the device SDK: the NET_OUT_ENABLE_PUSH_MOBILE_PUSHER structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_ENABLE_PUSH_MOBILE_PUSHER implements Serializable {
}
