package com.mm.android.direct.commonmodule.widget.motionareaview;

import android.graphics.RectF;

/**
 * One cell of the motion area grid: where it is drawn and whether it is part of the area.
 */
class ZoneCell {
    RectF rect;
    boolean selected;

    ZoneCell(RectF rect, boolean selected) {
        this.rect = rect;
        this.selected = selected;
    }
}
