package com.mm.android.direct.commonmodule.event;

import android.content.Intent;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Carries an action (the event code) together with the intent that came with it.
 */
public class IntentEvent extends BaseEvent {
    private Intent intent;

    public IntentEvent(String action, Intent intent) {
        super(action);
        this.intent = intent;
    }

    public String getAction() {
        return getCode();
    }

    public Intent getIntent() {
        return intent;
    }
}
