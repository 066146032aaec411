/*
 * Nothing beyond the code; the class is what subscribers register for.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class DeviceQueryEvent extends BaseEvent {
    public DeviceQueryEvent(String code) {
        super(code);
    }
}
