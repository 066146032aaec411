package com.mm.android.direct.cctv.push;

/**
 * An entry of the alarm type filter: the shown name and the type string it filters by.
 */
public class AlarmTypeItem {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
