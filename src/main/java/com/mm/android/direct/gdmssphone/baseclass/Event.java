/*
 * Abstract payload for EventBus posts that carries either a name or a Bundle of extras; each
 * constructor sets only one, so the other stays null unless set later through setName or the
 * public extras field.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Bundle;

public abstract class Event {
    private String name;

    public Bundle extras;

    public Event(Bundle extras) {
        this.extras = extras;
    }

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return  this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bundle getExtras() {
        return this.extras;
    }
}
