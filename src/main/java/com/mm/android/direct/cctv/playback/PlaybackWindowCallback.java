/*
 * Lists the events a playback controller sends its screen, most of them keyed by window index,
 * alongside the inherited PlayerWindowListener events.
 */
package com.mm.android.direct.cctv.playback;

import com.mm.Api.Time;
import com.mm.android.direct.cctv.playwindow.PlayerWindowListener;

/**
 * What a PlaybackController reports to its screen, on top of the play window events.
 */
public interface PlaybackWindowCallback extends PlayerWindowListener {
    void onPlayFailed(int winIndex, int errorCode, int channelId);

    void onPlayStateChanged(int winIndex, int state);

    void onWindowStopped(int winIndex);

    /**
     * The speed change pair and onFishEyeChanged carry no window index, unlike the other events
     * here.
     */
    void onSpeedChangeStart();

    void onSpeedChangeEnd();

    void onOpenClick(int winIndex);

    void onRefreshClick(int winIndex);

    void onLockClick(int winIndex);

    void onFishEyeChanged(boolean enabled);

    void onPlaybackFinished(int winIndex);

    void onPlaybackTime(int winIndex, Time time);

    void onCloudReplay(int winIndex);
}
