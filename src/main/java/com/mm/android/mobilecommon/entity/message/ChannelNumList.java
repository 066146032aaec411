/*
 * Holds one device's serial and two id lists. The getters use different names from the setters:
 * getDeviceId reads the serial and getChannelIds reads the channel numbers.
 */
package com.mm.android.mobilecommon.entity.message;

import com.mm.android.mobilecommon.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel numbers and alarm peripheral ids of one device, for which messages are asked.
 */
public class ChannelNumList extends BaseEntity {
    private String deviceSn;
    /**
     * Both lists start empty rather than null. The setters store whatever list they are given,
     * including null.
     */
    private List<String> channelNums = new ArrayList<>();
    private List<String> apIds = new ArrayList<>();

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceId() {
        return deviceSn;
    }

    public void setChannelNums(List<String> channelNums) {
        this.channelNums = channelNums;
    }

    public List<String> getChannelIds() {
        return channelNums;
    }

    public void setApIds(List<String> apIds) {
        this.apIds = apIds;
    }

    public List<String> getApIds() {
        return apIds;
    }
}
