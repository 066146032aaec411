package com.mm.android.mobilecommon.eventbus.event.user;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Asks for a new login; the code carries where the request came from.
 */
public class ReLoginEvent extends BaseEvent {
    public ReLoginEvent(String code) {
        super(code);
    }
}
