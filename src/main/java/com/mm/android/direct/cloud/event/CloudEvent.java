package com.mm.android.direct.cloud.event;

import android.os.Bundle;

import com.mm.android.direct.cloud.ui.CloudBaseActivity;

/** A cloud notification posted on the EventBus: an action name and the push's data. */
public class CloudEvent extends CloudBaseActivity {

    public CloudEvent(Bundle bundle) {
        super(bundle);
    }

    public void setAction(String action) {
        setName(action);
    }
}
