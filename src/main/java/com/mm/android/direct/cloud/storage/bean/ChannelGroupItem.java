package com.mm.android.direct.cloud.storage.bean;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;

import java.util.List;

/** A cloud device and its channels, one group of the cloud storage grid. */
public class ChannelGroupItem {
    public DeviceEntity device;
    private List<ChannelEntity> channels;

    public ChannelGroupItem(DeviceEntity device, List<ChannelEntity> channels) {
        this.device = device;
        this.channels = channels;
    }

    public List<ChannelEntity> getChannels() {
        return channels;
    }
}
