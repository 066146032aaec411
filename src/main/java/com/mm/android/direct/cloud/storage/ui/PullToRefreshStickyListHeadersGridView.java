package com.mm.android.direct.cloud.storage.ui;

public class PullToRefreshStickyListHeadersGridView {
}
