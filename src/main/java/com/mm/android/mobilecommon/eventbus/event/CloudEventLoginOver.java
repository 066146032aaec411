/*
 * A bare BaseEvent whose class alone sets it apart for subscribers.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class CloudEventLoginOver extends BaseEvent {
    public CloudEventLoginOver(String code) {
        super(code);
    }
}
