package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class WeiXinAuthEvent extends BaseEvent {
    public WeiXinAuthEvent(String code) {
        super(code);
    }

    /** The event's code is the authorisation code WeChat gave. */
    public String getAuthCode() {
        return getCode();
    }
}
