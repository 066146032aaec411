package com.mm.android.direct.cctv.devicemanager.request;

/**
 * Receives a loaded share list, or the message of a failed load.
 */
public interface ShareListCallback<T> {
    void onLoaded(T data);

    void onError(String error);
}
