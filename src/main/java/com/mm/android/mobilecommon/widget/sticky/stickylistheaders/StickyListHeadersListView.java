/*
 * Pins a section header over the list. After the rows are drawn, dispatchDraw finds the adapter
 * row at the top and asks the provider for that row's header view. It then measures the header to
 * the list width, lays it out and draws it over the top, shifted up when the next section's first
 * row reaches it. The header view is kept between draws so that it can be reused.
 */
package com.mm.android.mobilecommon.widget.sticky.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that, when its adapter is a StickyHeaderProvider, keeps the header of the section
 * at the top pinned over the list; the next section's first row pushes it up as it arrives.
 */
public class StickyListHeadersListView extends ListView {
    /**
     * The last header drawn, handed back to the provider as convertView.
     */
    private View header;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // A list with header or footer views wraps the adapter, so the provider check looks at the
        // inner adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Taking away the header view count turns this into an index of the wrapped adapter. It is
        // negative while a header view is still at the top, and then nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (!(adapter instanceof StickyHeaderProvider) || first < 0 || first >= adapter.getCount()) {
            return;
        }
        StickyHeaderProvider provider = (StickyHeaderProvider) adapter;
        header = provider.getHeaderView(first, header, this);
        // The width is exact and the height is unspecified, so the header takes its natural
        // height.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = header.getMeasuredHeight();
        header.layout(0, 0, getWidth(), height);
        int offset = 0;
        long firstId = provider.getHeaderId(first);
        // This loop finds the first visible row with another header id. For a 40 px header and
        // that row's top at 25, offset is min(0, 25 − 40) = −15, so the header draws 15 px higher.
        // A top of 40 or more leaves the offset at 0.
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (provider.getHeaderId(first + i) != firstId) {
                offset = Math.min(0, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
