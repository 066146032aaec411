package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class FacebookAuthEvent extends BaseEvent {
    /** Who asked for the authorisation, e.g. "facebook_login" or "facebook_unbind". */
    private String source;

    public FacebookAuthEvent(String code) {
        super(code);
    }

    public FacebookAuthEvent(String code, String source) {
        super(code);
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    /** The event's code is the authorisation code Facebook gave. */
    public String getAuthCode() {
        return getCode();
    }
}
