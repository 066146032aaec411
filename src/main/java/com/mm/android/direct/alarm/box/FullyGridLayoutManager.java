package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout for a RecyclerView nested in a scrolling page: it measures to the height of all its
 * rows (wrap content), so the page scrolls instead of the list.
 */
class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
