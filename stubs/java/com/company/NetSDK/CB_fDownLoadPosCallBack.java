// Stands in for the device SDK: the CB_fDownLoadPosCallBack callback.
package com.company.NetSDK;

public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
