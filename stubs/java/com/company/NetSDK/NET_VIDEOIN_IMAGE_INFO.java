// Stands in for the device SDK: the NET_VIDEOIN_IMAGE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VIDEOIN_IMAGE_INFO implements Serializable {
    public boolean bMirror;
    public boolean bFlip;
    public int nRotate90;
}
