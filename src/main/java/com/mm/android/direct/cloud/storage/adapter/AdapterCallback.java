package com.mm.android.direct.cloud.storage.adapter;

/** What VideoPlaybackAdapter tells its screen about the list and its selection. */
public interface AdapterCallback {
    void onAllEmptyChanged(boolean empty);

    void onPublicEmptyChanged(boolean empty);

    void onEditModeChanged(boolean editMode);

    void onSelectAllChanged(boolean selectAll);

    void onSelectedCountChanged(int count);
}
