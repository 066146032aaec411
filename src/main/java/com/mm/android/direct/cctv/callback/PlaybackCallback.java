package com.mm.android.direct.cctv.callback;

/**
 * The player side of the playback time picker.
 */
public interface PlaybackCallback {
}
