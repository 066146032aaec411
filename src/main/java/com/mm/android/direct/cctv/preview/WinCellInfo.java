package com.mm.android.direct.cctv.preview;

/**
 * What a preview window shows: the channel (by id, or by device serial and channel number), its
 * preview stream type, and whether the window is talking or in instant playback. Kept as the
 * window's "winCell" flag.
 */
public class WinCellInfo {
    private int channelId;
    private String sn;
    private int channelNum;
    private int winIndex;
    private int previewType;
    private boolean talking;
    private boolean playback;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getWinIndex() {
        return winIndex;
    }

    public void setWinIndex(int winIndex) {
        this.winIndex = winIndex;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public boolean isTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    public boolean isPlayback() {
        return playback;
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }
}
