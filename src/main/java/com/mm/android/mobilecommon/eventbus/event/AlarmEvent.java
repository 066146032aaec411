/*
 * Only a code; EventBus delivers it by this class to its subscribers.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class AlarmEvent extends BaseEvent {
    public AlarmEvent(String code) {
        super(code);
    }
}
