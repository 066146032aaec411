// Stands in for the device SDK: the CFG_ENCODE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ENCODE_INFO implements Serializable {
    public int nChannelID;
    public CFG_VIDEOENC_OPT[] stuMainStream = Structs.arr(CFG_VIDEOENC_OPT.class, 3);
    public CFG_VIDEOENC_OPT[] stuExtraStream = Structs.arr(CFG_VIDEOENC_OPT.class, 3);
}
