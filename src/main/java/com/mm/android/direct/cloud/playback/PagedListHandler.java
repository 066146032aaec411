package com.mm.android.direct.cloud.playback;

import android.os.Message;

import com.mm.android.direct.cloud.storage.RecordMessageHandler;

import java.util.List;

/**
 * Abstract RecordMessageHandler for paged list queries.
 *
 * Subclasses provide the item handling and page size via abstract methods.
 */
public abstract class PagedListHandler<T> extends RecordMessageHandler {
    /** Called with each non-empty result list. */
    public abstract void appendItems(List<T> items);

    /** Called when a full page was loaded successfully. */
    public abstract void onPageLoaded(List<T> items);

    /** Called when loading failed or a page was empty or incomplete. */
    public abstract void onLoadFailed(int errorCode);

    /** Return the page size used to detect a full page. */
    public abstract int getPageSize();

    @Override
    public void onHandleMessage(Message msg) {
        if (isCancelled()) {
            return;
        }
        switch (msg.what) {
            case 1:
            case 3:
                // Messages 1 and 3 carry a result list. The list is appended first, and only a
                // list of exactly getPageSize() items counts as a full page.
                List<T> list = (List<T>) msg.obj;
                if (list != null && !list.isEmpty()) {
                    appendItems(list);
                    if (list.size() == getPageSize()) {
                        onPageLoaded(list);
                        return;
                    }
                }
                // A null, empty or short list ends loading with -1. A short list has still been
                // appended before this call.
                onLoadFailed(-1);
                break;
            case 2:
                // Message 2 carries the error code in arg1.
                onLoadFailed(msg.arg1);
                break;
            default:
                break;
        }
    }
}
