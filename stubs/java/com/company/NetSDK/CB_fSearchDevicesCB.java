// Stands in for the device SDK: the CB_fSearchDevicesCB callback.
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
