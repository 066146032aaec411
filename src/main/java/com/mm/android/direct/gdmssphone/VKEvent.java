/*
 * Immutable pair of a channel id and its VK string, posted on EventBus by VKAttachManager.
 */
package com.mm.android.direct.gdmssphone;

public class VKEvent {
    private int channelId;
    private String vk;

    public VKEvent(int channelId, String vk) {
        this.channelId = channelId;
        this.vk = vk;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getVk() {
        return vk;
    }
}
