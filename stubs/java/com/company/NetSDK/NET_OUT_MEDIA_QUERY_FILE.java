// Stands in for the device SDK: the NET_OUT_MEDIA_QUERY_FILE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_MEDIA_QUERY_FILE implements Serializable {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
}
