// Stands in for the device SDK: the CB_fVTPCallStateCallBack callback.
package com.company.NetSDK;

public interface CB_fVTPCallStateCallBack {
    void invoke(long lOperateHandle, NET_VTP_CALL_STATE_INFO stuCallState);
}
