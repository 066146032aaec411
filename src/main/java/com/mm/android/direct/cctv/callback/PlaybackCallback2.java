package com.mm.android.direct.cctv.callback;

/**
 * What a cloud record list reports to the playback screen: the list played to its end, or a
 * search or play failure (type -2: no record found).
 */
public interface PlaybackCallback2 {
    void onPlayFinished(int winIndex);

    void onPlayError(int winIndex, int code, int type);
}
