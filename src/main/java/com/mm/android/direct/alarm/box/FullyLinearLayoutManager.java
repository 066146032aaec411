package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout for a RecyclerView nested in a scrolling page: it measures to the height
 * of all its rows (wrap content), so the page scrolls instead of the list.
 */
class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
