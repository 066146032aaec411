package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class WeiXinAuthEvent extends BaseEvent {
    public WeiXinAuthEvent(String code) {
        super(code);
    }
}
