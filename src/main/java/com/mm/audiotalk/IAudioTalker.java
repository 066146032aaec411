package com.mm.audiotalk;

/**
 * A two-way audio talk with a device or a door station.
 */
public interface IAudioTalker {
    void destroy();

    int playSound();

    int requestOtherSideToStartRecord();

    int requestOtherSideToStopRecord();

    int setListener(Object listener);

    void setSEnhanceMode(int mode);

    int startSampleAudio();

    int startTalk();

    int startTransferAudio();

    int stopSampleAudio();

    int stopSound();

    int stopTalk();

    int stopTransferAudio();
}
