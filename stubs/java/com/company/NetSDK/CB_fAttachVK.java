// Stands in for the device SDK: the CB_fAttachVK callback.
package com.company.NetSDK;

public interface CB_fAttachVK {
    void invoke(long lLoginID, long lAttachHandle, int nChannelID, NET_VKINFO stuVKInfo);
}
