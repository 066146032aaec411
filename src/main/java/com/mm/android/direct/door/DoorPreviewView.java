package com.mm.android.direct.door;

/**
 * The screen a DoorPreviewController plays into.
 */
public interface DoorPreviewView {
    /**
     * 4 means the cloud camera could not be played; any other value is a string resource id of
     * the play state.
     */
    void onPlayError(int stateResId);

    void onLockClick(int windowIndex);
}
