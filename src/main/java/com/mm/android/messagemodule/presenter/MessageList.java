/*
 * Stores SystemMessageInfo entries in insertion order; addAll, clear and getLatest all synchronize
 * on one private lock object, so those three calls exclude one another.
 */
package com.mm.android.messagemodule.presenter;

import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 描述：增删查改的时候，需要加锁；
 * 遍历的时候，需要手工实现快照
 */
public class MessageList extends ArrayList<SystemMessageInfo> {

    private final byte[] lock = new byte[0];

    /**
     * Reads index size minus one under the lock; an empty list throws IndexOutOfBoundsException.
     */
    public SystemMessageInfo getLatest() {
        synchronized (lock) {
            return super.get(super.size() - 1);
        }
    }

    @Override
    public boolean addAll(Collection<? extends SystemMessageInfo> collection) {
        synchronized (lock) {
            return super.addAll(collection);
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            super.clear();
        }
    }
}
