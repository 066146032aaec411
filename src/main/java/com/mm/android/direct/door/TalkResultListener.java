package com.mm.android.direct.door;

/**
 * Progress of a cloud (RTSP) talk run by DoorTalkManager.
 */
public interface TalkResultListener {
    void onTalkStart();

    void onTalkStop();

    /**
     * result "1" means talk started, "-1" or an error code string means it failed.
     */
    void onTalkResult(String result, int code, String sn);
}
