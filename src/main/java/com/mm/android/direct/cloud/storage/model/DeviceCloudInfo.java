package com.mm.android.direct.cloud.storage.model;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;

import java.util.List;

/** A cloud device with its channels, a group of the device channel list. */
public class DeviceCloudInfo {
    public DeviceEntity device;
    private List<ChannelEntity> channels;

    public DeviceCloudInfo(DeviceEntity device, List<ChannelEntity> channels) {
        this.device = device;
        this.channels = channels;
    }

    public DeviceEntity getDeviceItem() {
        return device;
    }

    public List<ChannelEntity> getChannels() {
        return channels;
    }
}
