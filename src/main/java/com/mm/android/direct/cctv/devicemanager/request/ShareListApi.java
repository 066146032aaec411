package com.mm.android.direct.cctv.devicemanager.request;

/**
 * Loads the accounts a device is shared with and reports to one callback.
 */
public interface ShareListApi<T> {
    void load();

    void setCallback(ShareListCallback<T> callback);

    void clearCallback();

    void release();
}
