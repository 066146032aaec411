/*
 * Declares lookups of channels: by device serial and number, by key, or as a number list per
 * device. The two lookups that return Object can fail with ErrorInfo, which callers must handle.
 */
package com.mm.android.modules.channel;

import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.exception.ErrorInfo;

/**
 * Looks up the channels of the account's devices.
 */
public interface ChannelProvider extends Initializable {
    ChannelInfo getChannel(String deviceSn, int channelNum);

    ChannelNumList getChannelNumList(String deviceSn, boolean refresh);

    Object getChannelByKey(String key) throws ErrorInfo;

    /**
     * Takes the channel number as a String, unlike getChannel's int.
     */
    Object getChannelBySnAndNum(String deviceSn, String channelNum) throws ErrorInfo;
}
