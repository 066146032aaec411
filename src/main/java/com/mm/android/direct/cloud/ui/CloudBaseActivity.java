/*
 * Thin subclass of Event whose only constructor forwards its Bundle to Event.
 */
package com.mm.android.direct.cloud.ui;

import android.os.Bundle;

import com.mm.android.direct.gdmssphone.baseclass.Event;

public class CloudBaseActivity extends Event {

    public CloudBaseActivity(Bundle args) {
        super(args);
    }

}
