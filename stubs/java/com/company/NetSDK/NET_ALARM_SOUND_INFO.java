// Stands in for the device SDK: the NET_ALARM_SOUND_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_ALARM_SOUND_INFO implements Serializable {
    public int emSoundEffect;
}
