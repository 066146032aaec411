/*
 * A code-only event; EventBus hands it to subscribers of this class.
 */
package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class LoginChangedEvent extends BaseEvent {
    public LoginChangedEvent(String code) {
        super(code);
    }
}
