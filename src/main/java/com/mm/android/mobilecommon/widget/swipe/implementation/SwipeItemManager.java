package com.mm.android.mobilecommon.widget.swipe.implementation;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which list positions are swiped open and which position each row view shows now.
 */
public class SwipeItemManager {
    private final Set<Integer> openPositions = new HashSet<>();

    public void initialize(View row, int position) {
        row.setTag(position);
    }

    /** A recycled row now shows another position; it looks open only if that position is. */
    public void updateConvertView(View row, int position) {
        row.setTag(position);
        row.setActivated(openPositions.contains(position));
    }

    public void setOpen(int position, boolean open) {
        if (open) {
            openPositions.add(position);
        } else {
            openPositions.remove(position);
        }
    }
}
