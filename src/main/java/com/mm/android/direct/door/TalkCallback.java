package com.mm.android.direct.door;

/**
 * Window, player and SDK events that DoorPreviewController2 passes on to the door preview.
 */
public interface TalkCallback {
    void onOpenClick(int windowIndex);

    void onLockClick(int windowIndex);

    /**
     * 4 means the cloud camera could not be played; any other value is a string resource id.
     */
    void onPlayError(int stateResId);

    void onRecordStop(int windowIndex, int errorCode);

    void onTimerMessage(int what);

    void onDeviceDisconnected();

    void onDialingAborted(long loginId);

    void onCameraRemoved(int windowIndex, boolean wasRecording);

    void onAudioStateChanged(boolean enabled);
}
