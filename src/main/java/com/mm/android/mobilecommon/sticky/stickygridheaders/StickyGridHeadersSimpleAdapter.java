package com.mm.android.mobilecommon.sticky.stickygridheaders;

import com.mm.android.mobilecommon.widget.sticky.stickylistheaders.StickyHeaderProvider;

/**
 * A grid adapter with section headers: the same contract as StickyHeaderProvider.
 */
public interface StickyGridHeadersSimpleAdapter extends StickyHeaderProvider {
}
