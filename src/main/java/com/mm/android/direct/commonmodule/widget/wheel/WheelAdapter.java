package com.mm.android.direct.commonmodule.widget.wheel;

import java.util.List;

/**
 * The values a wheel shows, in order.
 */
public class WheelAdapter<T> {
    private final List<T> items;

    public WheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /** The text shown for the value at index, or "" outside the list. */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return "";
        }
        return String.valueOf(items.get(index));
    }
}
