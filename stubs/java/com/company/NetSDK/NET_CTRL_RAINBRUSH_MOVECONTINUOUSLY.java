// Stands in for the device SDK: the NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RAINBRUSH_MOVECONTINUOUSLY implements Serializable {
    public int nChannel;
    public int nInterval;
}
