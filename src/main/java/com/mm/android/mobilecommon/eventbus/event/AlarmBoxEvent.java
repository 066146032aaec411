/*
 * Adds nothing to BaseEvent; its class lets subscribers pick these events out.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class AlarmBoxEvent extends BaseEvent {
    public AlarmBoxEvent(String code) {
        super(code);
    }
}
