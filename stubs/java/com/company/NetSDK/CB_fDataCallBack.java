// Stands in for the device SDK: the CB_fDataCallBack callback.
package com.company.NetSDK;

public interface CB_fDataCallBack {
    int invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
