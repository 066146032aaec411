/*
 * Holds only a code; subscribers tell it apart by this class.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class MessageEvent extends BaseEvent {
    public MessageEvent(String code) {
        super(code);
    }
}
