// Stands in for the device SDK: the NET_OUT_ENCODE_CFG_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_ENCODE_CFG_CAPS implements Serializable {
    public NET_STREAM_CFG_CAPS[] stuMainFormatCaps = Structs.arr(NET_STREAM_CFG_CAPS.class, 3);
    public NET_STREAM_CFG_CAPS[] stuExtraFormatCaps = Structs.arr(NET_STREAM_CFG_CAPS.class, 3);
}
