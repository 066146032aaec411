// Stands in for the device SDK: the CB_fTimeDownLoadPosCallBack callback.
package com.company.NetSDK;

public interface CB_fTimeDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO recordFileInfo);
}
