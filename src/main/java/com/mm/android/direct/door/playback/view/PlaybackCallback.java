package com.mm.android.direct.door.playback.view;

import com.mm.Api.Time;
import com.mm.android.direct.cctv.playwindow.PlayerWindowListener;

/**
 * The door playback screen as its controllers report to it: search failures, play state, stopped
 * windows, fish-eye, window buttons, play time, and the end or failure of a cloud record list.
 */
public interface PlaybackCallback extends PlayerWindowListener {
    void onRecordSearchFailed(int windowIndex, int errorCode);

    /**
     * state 0 means playing, 1 stopped.
     */
    void onPlayStatusChanged(int windowIndex, int state);

    void onWindowStopped(int windowIndex);

    void onFishEyeChanged(boolean enabled);

    void onReplay(int windowIndex);

    void onOpenClick(int windowIndex);

    void onRefreshClick(int windowIndex);

    void onLockClick(int windowIndex);

    void onPlayFinished(int windowIndex);

    void onPlayerTime(int windowIndex, Time time);

    void onPlayListEnd(int windowIndex);

    /**
     * errorCode -1 means the search failed, -2 that no record was found.
     */
    void onPlayError(int windowIndex, int result, int errorCode);
}
