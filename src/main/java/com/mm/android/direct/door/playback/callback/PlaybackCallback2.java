package com.mm.android.direct.door.playback.callback;

/**
 * Told when the device-list (manage) button of the door playback tab is tapped.
 */
public interface PlaybackCallback2 {
    void onManageButtonClick();
}
