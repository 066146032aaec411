package com.mm.android.direct.cloud.helper;

import com.cloud.db.entity.ChannelEntity;
import com.mm.android.mobilecommon.entity.ChannelInfo;

/** Turns a cloud channel row into the ChannelInfo the channel manager hands out. */
public class ChannelMapper {
    /**
     * The uuid is "serial$number". Cloud state 2 means cloud storage is open (as PlaybackFragment
     * reads it), any other state that it is not.
     */
    public static ChannelInfo toChannelInfo(ChannelEntity channel) {
        ChannelInfo info = new ChannelInfo();
        info.setId(channel.getId());
        info.setUuid(channel.getDeviceSN() + "$" + channel.getNum());
        info.setName(channel.getName());
        info.setOpenState(channel.getCloudState() == 2 ? ChannelInfo.OpenState.Open : ChannelInfo.OpenState.NoneOpen);
        return info;
    }
}
