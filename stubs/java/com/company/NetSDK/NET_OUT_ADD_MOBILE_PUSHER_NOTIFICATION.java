// Stands in for the device SDK: the NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION implements Serializable {
}
