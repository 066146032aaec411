package com.mm.audiotalk;

/**
 * Java binding to the native audio talk library. A talker is made from the JSON text of its
 * target and addressed by the handle createAudioTalker returns (0 when none could be made).
 */
public class NativeAudioTalker {
    public static native long createAudioTalker(String targetJson);

    public static native void destroyAudioTalker(long handle);

    public static native int playSound(long handle);

    public static native int requestOtherSideToStartRecord(long handle);

    public static native int requestOtherSideToStopRecord(long handle);

    public static native int setListener(long handle, Object listener);

    public static native void setSEnhanceMode(int mode, long handle);

    public static native int startSampleAudio(long handle);

    public static native int startTalk(long handle);

    public static native void startTransferAudio(long handle);

    public static native int stopSampleAudio(long handle);

    public static native int stopSound(long handle);

    public static native int stopTalk(long handle);

    public static native void stopTransferAudio(long handle);
}
