// Stands in for the device SDK: the NET_OUT_INIT_DEVICE_ACCOUNT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_INIT_DEVICE_ACCOUNT implements Serializable {
}
