package com.mm.android.mobilecommon.widget.sticky.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into sections: rows with the same header id share one header view.
 */
public interface StickyHeaderProvider {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
