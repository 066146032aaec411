/*
 * Carries only a code; subscribers on this class receive it from EventBus.
 */
package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class AccountChangedEvent extends BaseEvent {
    public AccountChangedEvent(String code) {
        super(code);
    }
}
