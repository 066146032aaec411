// Stands in for the device SDK: the NET_IN_GET_MEDIA_ENCRYPT_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_MEDIA_ENCRYPT_CAPS implements Serializable {
    public int nChannelOffset;
    public int nChannelCount;
}
