// Stands in for the device SDK: the NET_IN_ATTACH_VK structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ATTACH_VK implements Serializable {
    public int nChannelID;
    public CB_fAttachVK cbAttachVK;
}
