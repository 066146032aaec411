/*
 * Wraps one native audio talk session behind IAudioTalker: the constructor hands the target's JSON
 * description to NativeAudioTalker and keeps the returned handle, and every other method forwards
 * to the native call with that handle. A handle of 0 is treated as "no session", so each call then
 * returns 0 or does nothing. destroy releases the native session and zeroes the handle, so later
 * calls fall into that no-op path and a second destroy does nothing.
 */
package com.mm.audiotalk;

import android.util.Log;

import com.mm.audiotalk.target.ITalkTarget;

public class AudioTalker implements IAudioTalker {
    private ITalkTarget target;
    /**
     * Native session handle; 0 means no live session, and every method checks it before touching
     * native code.
     */
    private long talkHandle;

    public AudioTalker(ITalkTarget target) {
        this.target = target;
        talkHandle = NativeAudioTalker.createAudioTalker(target.toJsonString());
        Log.d("RTSPTalker", "target = " + target.toJsonString());
    }

    @Override
    public void destroy() {
        if (talkHandle == 0)
            return;
        NativeAudioTalker.destroyAudioTalker(talkHandle);
        // Zeroing after release stops later calls from passing a freed handle to native code.
        talkHandle = 0;
    }

    @Override
    public int playSound() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.playSound(talkHandle);
    }

    @Override
    public int requestOtherSideToStartRecord() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.requestOtherSideToStartRecord(talkHandle);
    }

    @Override
    public int requestOtherSideToStopRecord() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.requestOtherSideToStopRecord(talkHandle);
    }

    @Override
    public int setListener(Object listener) {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.setListener(talkHandle, listener);
    }

    @Override
    public void setSEnhanceMode(int mode) {
        if (talkHandle == 0)
            return;
        // Argument order here is mode first, then handle.
        NativeAudioTalker.setSEnhanceMode(mode, talkHandle);
    }

    @Override
    public int startSampleAudio() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.startSampleAudio(talkHandle);
    }

    @Override
    public int startTalk() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.startTalk(talkHandle);
    }

    @Override
    public int startTransferAudio() {
        if (talkHandle == 0)
            return 0;
        // The native result is not used: this returns 1 whenever a session exists and 0 only when
        // the handle is 0.
        NativeAudioTalker.startTransferAudio(talkHandle);
        return 1;
    }

    @Override
    public int stopSampleAudio() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.stopSampleAudio(talkHandle);
    }

    @Override
    public int stopSound() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.stopSound(talkHandle);
    }

    @Override
    public int stopTalk() {
        if (talkHandle == 0)
            return 0;
        return NativeAudioTalker.stopTalk(talkHandle);
    }

    @Override
    public int stopTransferAudio() {
        if (talkHandle == 0)
            return 0;
        // As with startTransferAudio, success is reported as 1 regardless of the native outcome.
        NativeAudioTalker.stopTransferAudio(talkHandle);
        return 1;
    }
}
