package com.mm.android.mobilecommon.widget.swipe.interfaces;

/**
 * An adapter whose rows can be swiped open.
 */
public interface SwipeAdapterInterface {
}
