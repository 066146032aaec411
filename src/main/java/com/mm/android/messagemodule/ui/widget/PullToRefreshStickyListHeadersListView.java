/*
 * A pull-to-refresh list whose inner list is a StickyListHeadersListView instead of a plain
 * ListView, so sticky section headers and pull-to-refresh work together. createRefreshableView is
 * the hook that supplies that inner view.
 */
package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.mobilecommon.widget.sticky.stickylistheaders.StickyListHeadersListView;

/**
 * 带StickyListHeaders的上拉下滑刷新ListView
 */

public class PullToRefreshStickyListHeadersListView extends PullToRefreshListView {
    public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new StickyListHeadersListView(context, attrs);
    }
}
