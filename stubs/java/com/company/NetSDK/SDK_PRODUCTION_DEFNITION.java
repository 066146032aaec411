// Stands in for the device SDK: the SDK_PRODUCTION_DEFNITION structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_PRODUCTION_DEFNITION implements Serializable {
    public boolean bTalkTransfer;
    public boolean bRainBrushControl;
}
