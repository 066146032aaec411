package com.mm.audiotalk;

/**
 * Told by the native talker when the other side's audio is ready and when the talk state changes.
 */
public interface ITalkerListerner {
    void onTalkPlayReady();

    void onTalkState(int state);
}
