package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class FacebookAuthEvent extends BaseEvent {
    public FacebookAuthEvent(String code) {
        super(code);
    }
}
