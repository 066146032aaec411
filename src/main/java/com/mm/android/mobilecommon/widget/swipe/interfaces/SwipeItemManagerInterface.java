package com.mm.android.mobilecommon.widget.swipe.interfaces;

/**
 * An adapter whose rows are tracked by a SwipeItemManager.
 */
public interface SwipeItemManagerInterface {
}
