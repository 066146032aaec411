/*
 * Turns result messages into list callbacks: what 1 carries a page list in obj, what 2 reports a
 * failure through onLoadResult(true, msg), other codes are dropped, and a cancelled handler
 * ignores every message.
 */
package com.mm.android.messagemodule.handler;

import android.os.Message;

import java.util.List;

public abstract class ListMessageHandler<T> extends MessageHandlerBase {

    public abstract void onListLoaded(List<T> list);

    public abstract boolean hasMore();

    public abstract void onLoadResult(boolean failed, Message message);

    public abstract void onLoadComplete();

    @Override
    public void dispatchMessage(Message msg) {
        if (!isCancelled()) {
            switch (msg.what) {
                case 1:
                    List<T> list = (List) msg.obj;
                    // A null or empty page while hasMore() is true only calls onLoadComplete; with
                    // nothing more to load it falls through to onLoadResult(false, msg).
                    if (list == null || list.isEmpty()) {
                        if (!hasMore()) {
                            break;
                        }
                        onLoadComplete();
                        return;
                    }
                    onListLoaded(list);
                    if (hasMore()) {
                        onLoadComplete();
                        return;
                    }
                    break;
                case 2:
                    onLoadResult(true, msg);
                    return;
                default:
                    return;
            }
            onLoadResult(false, msg);
        }
    }
}
