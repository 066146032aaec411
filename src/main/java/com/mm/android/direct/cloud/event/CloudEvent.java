package com.mm.android.direct.cloud.event;

import android.os.Bundle;

/** A cloud notification posted on the EventBus: an action name and the push's data. */
public class CloudEvent {
    private final Bundle bundle;
    private String action;

    public CloudEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
