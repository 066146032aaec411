// Stands in for the device SDK: the DEV_PLAY_RESULT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class DEV_PLAY_RESULT implements Serializable {
    public int dwResultCode;
    public long lPlayHandle;
}
