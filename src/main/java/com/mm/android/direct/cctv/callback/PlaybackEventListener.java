package com.mm.android.direct.cctv.callback;

/**
 * The screen hosted by the playback tab, told when the tab's manage button is pressed.
 */
public interface PlaybackEventListener {
    void onManageClick();
}
