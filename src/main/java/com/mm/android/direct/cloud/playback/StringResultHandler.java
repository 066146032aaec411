package com.mm.android.direct.cloud.playback;

import android.os.Message;

import com.mm.android.direct.cloud.storage.RecordMessageHandler;

/**
 * Abstract RecordMessageHandler for queries that return a single string result.
 */
public abstract class StringResultHandler extends RecordMessageHandler {
    /** Called when a string result is available. */
    public abstract void onStringLoaded(String result);

    @Override
    public void onHandleMessage(Message msg) {
        // A cancelled handler drops every message. Only message 1 carries the string.
        if (isCancelled()) {
            return;
        }
        if (msg.what != 1) {
            return;
        }
        onStringLoaded((String) msg.obj);
    }
}
