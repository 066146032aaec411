/*
 * A code-only event; EventBus routes it by its class to subscribers.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class DeviceRefreshEvent extends BaseEvent {
    public DeviceRefreshEvent(String code) {
        super(code);
    }
}
