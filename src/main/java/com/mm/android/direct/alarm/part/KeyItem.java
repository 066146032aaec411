package com.mm.android.direct.alarm.part;

import java.io.Serializable;

/**
 * One registered key (user) of a smart lock: its name and user id.
 */
class KeyItem implements Serializable {
    private String name;
    private String id;

    public KeyItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
