/*
 * Event subclass whose constructor only forwards its string to Event.
 */
package com.mm.android.direct.door;

import com.mm.android.direct.gdmssphone.baseclass.Event;

public class DoorPlayerBase extends Event {


    public DoorPlayerBase(String event_public) {
        super(event_public);
    }

}
