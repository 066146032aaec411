/*
 * Carries just a code; subscribers receive it by this event class.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class CloudRecordCacheEvent extends BaseEvent {
    public CloudRecordCacheEvent(String code) {
        super(code);
    }
}
