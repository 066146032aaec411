/*
 * Thin subclass of Event whose only constructor forwards its Bundle to Event.
 */
package com.mm.android.direct.cloud.helper;

import android.os.Bundle;

import com.mm.android.direct.gdmssphone.baseclass.Event;

public class CloudBaseFragment extends Event {



    public CloudBaseFragment(Bundle args) {
        super(args);
    }


}
