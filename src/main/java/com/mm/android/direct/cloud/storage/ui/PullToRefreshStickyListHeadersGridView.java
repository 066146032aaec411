package com.mm.android.direct.cloud.storage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** The pull-to-refresh grid of the record list (the layout's pull_to_refresh_record_grid_view). */
public class PullToRefreshStickyListHeadersGridView extends PullToRefreshGridView {
    public PullToRefreshStickyListHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
