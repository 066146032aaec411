package com.mm.android.mobilecommon.eventbus.event;

/**
 * Base of the events posted on the EventBus. The code names what happened; receivers read it under
 * any of its names.
 */
public class BaseEvent {
    private String code;

    public BaseEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return code;
    }

    public String getEventName() {
        return code;
    }

    public String getEventType() {
        return code;
    }
}
