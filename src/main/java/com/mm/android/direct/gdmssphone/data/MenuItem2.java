package com.mm.android.direct.gdmssphone.data;

/**
 * One row of a tab host's menu: its id, the name shown and its icon.
 */
public class MenuItem2 {
    private final int id;
    private final String name;
    private final int iconResId;

    public MenuItem2(int id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
