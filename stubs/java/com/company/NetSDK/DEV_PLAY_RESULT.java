// Stands in for the device SDK: the DEV_PLAY_RESULT structure, with the members its callers use.
package com.company.NetSDK;

public class DEV_PLAY_RESULT {
    public int dwResultCode;
    public long lPlayHandle;
}
