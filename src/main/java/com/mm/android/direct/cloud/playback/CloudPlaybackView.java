/*
 * Callbacks through which CloudPlaybackPresenter drives the playback screen: toasts, player
 * results and time, recording and control states, audio mute, window selection and navigation.
 */
package com.mm.android.direct.cloud.playback;

import com.mm.Api.Time;

public interface CloudPlaybackView {
    void reload();

    void showToast(int toast);

    void onPlayerResult(int windowIndex, int left, int right);

    void onPlayerTime(int windowIndex, Time time);

    void setRecordingState(boolean isRecording);

    String getDeviceType();

    void setControlsEnabled(boolean enabled);

    void setPlayerState(int playerState);

    void onBack();

    void setAudioMuted(boolean muted);

    void onStreamPlayed(int windowIndex);

    void onWindowSelected();

    void onPlayFinished(int windowIndex);

    void clearState();

}
