// Stands in for the device SDK: the CB_fMessageCallBack callback.
package com.company.NetSDK;

public interface CB_fMessageCallBack {
    boolean invoke(int lCommand, long lLoginID, Object obj, String pchDVRIP, int nDVRPort);
}
