// Stands in for the device SDK: the SDK_MULTIPLAY_EN structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_MULTIPLAY_EN implements Serializable {
    public int nEnable;
}
