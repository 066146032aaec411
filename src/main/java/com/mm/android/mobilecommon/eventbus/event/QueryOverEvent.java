/*
 * No fields of its own; its class selects its EventBus subscribers.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class QueryOverEvent extends BaseEvent {
    public QueryOverEvent(String code) {
        super(code);
    }
}
