/*
 * Maps message id to ChannelInfo in insertion order, so putAllMessages updates an existing id in
 * place without moving it, and getLatest returns the value inserted first under the newest id.
 * Writes and snapshots lock on the map itself.
 */
package com.mm.android.messagemodule.presenter;

import com.mm.android.mobilecommon.entity.ChannelInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MessageMap extends LinkedHashMap<Long, ChannelInfo> {

    // 多线程不安全
    private volatile List<ChannelInfo> valueCache = new ArrayList<ChannelInfo>();

    public ChannelInfo getLatest() {
        if (isEmpty()) {
            return null;
        }

        synchronized (this) {
            int size = super.size();
            Object[] objects = super.values().toArray();
            return (ChannelInfo) objects[size - 1];
        }
    }

    public void putAllMessages(List<ChannelInfo> messages) {
        synchronized (this) {
            for (ChannelInfo m : messages) {
                super.put(m.getMessageId(), m);
            }
        }
    }

    /**
     * Refills and returns the same shared list on every call, so a later snapshot or clear changes
     * what an earlier caller holds.
     */
    public List<ChannelInfo> snapshotValues() {
        synchronized (this) {
            valueCache.clear();
            valueCache.addAll(super.values());
        }
        return valueCache;
    }

    @Override
    public void clear() {
        synchronized (this) {
            super.clear();
            valueCache.clear();
        }
    }
}
