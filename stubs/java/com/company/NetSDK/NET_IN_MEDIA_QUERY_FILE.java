// Stands in for the device SDK: the NET_IN_MEDIA_QUERY_FILE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_MEDIA_QUERY_FILE implements Serializable {
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nMediaType;
    public int nChannelID;
    public byte byVideoStream;
    public int nEventCount;
    public int[] nEventLists = new int[256];
    public int nFalgCount;
    public int[] emFalgLists = new int[128];
}
