package com.mm.android.direct.commonmodule.widget.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame a pager page may be wrapped in; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {
    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
