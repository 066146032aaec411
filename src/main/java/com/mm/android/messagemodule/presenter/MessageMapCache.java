/*
 * A LinkedHashMap keyed by long ids whose clear also empties a side list of push messages, both
 * under one private lock.
 */
package com.mm.android.messagemodule.presenter;

import com.mm.android.mobilecommon.entity.message.PushMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MessageMapCache extends LinkedHashMap<Long, Object> {

    private volatile Object lock = new Object();
    private volatile ArrayList<PushMessage> messages = new ArrayList<PushMessage>();

    @Override
    public void clear() {
        synchronized (this.lock) {
            super.clear();
            this.messages.clear();
        }
    }
}
