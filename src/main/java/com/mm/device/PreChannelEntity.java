package com.mm.device;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The live preview layout kept in "prechannels": the split and the channel ids shown, stored as
 * comma-separated text.
 */
public class PreChannelEntity {
    private int split;
    private List<Integer> channelIds = new ArrayList<>();

    public int getSplit() {
        return split;
    }

    public void setSplit(int split) {
        this.split = split;
    }

    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Integer> channelIds) {
        this.channelIds = channelIds;
    }

    /** The channel ids as the "memorymsg" column holds them, e.g. "3,7,12". */
    public String getMemoryMsg() {
        return TextUtils.join(",", channelIds);
    }
}
