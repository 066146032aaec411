/*
 * Lays out its visible children in one horizontal row: the first starts at the left padding, the
 * child at the last index sits against the right padding, and the leftover width is split evenly
 * into the gaps between them. Each child is centred vertically within the top and bottom padding.
 */
package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AverageLinearLayout extends ViewGroup {


    public AverageLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AverageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int count = getChildCount();
        // There is one gap fewer than there are children, and each hidden child removes one more.
        // With fewer than two visible children this is zero or negative, and the division below
        // then leaves the gap at zero.
        int visibleCount = count - 1;
        int maxRight = r - l;
        View vChild;
        int margin = 0;
        for (int i = 0; i < count; i++) {
            vChild = getChildAt(i);
            if (vChild.getVisibility() == View.VISIBLE) {
                margin += vChild.getMeasuredWidth();
            } else {
                // 将该控件不在你占用的位置计入
                visibleCount--;
            }
        }
        // Example: width 300, no padding and three visible children 50 wide give (300 - 150) / 2 =
        // 75 per gap, so the children land at 0-50, 125-175 and 250-300.
        margin = visibleCount > 0 ? (width - getPaddingLeft() - getPaddingRight() - margin) / visibleCount : 0; // 评分每个控件的间隔
        int left = getPaddingLeft();
        int top, right, bottom;
        int childLeft = 0;
        for (int i = 0; i < count; i++) {
            vChild = getChildAt(i);
            if (vChild.getVisibility() == View.VISIBLE) {
                childLeft = vChild.getMeasuredWidth();
                bottom = vChild.getMeasuredHeight();
                top = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - bottom) / 2;
                if (i != count - 1) {// 如果不是最后一个就算距离
                    right = left + childLeft;
                    vChild.layout(left, top, right, top + bottom);
                    left = left + margin; // 改变布局起始位置,为下一个控件做准备

                } else { // 最后一个靠右对齐
                    // Only the child at the final index is right-aligned; if that child is hidden,
                    // the last visible one is placed by the gap rule instead.
                    left = maxRight - getPaddingRight() - childLeft;
                    right = maxRight - getPaddingRight();
                    vChild.layout(left, top, right, top + bottom);
                }
                left += childLeft;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure only sizes this view from the specs; measureChildren then measures each
        // child with the same specs so onLayout has measured widths to use. GONE children are
        // skipped there, and onLayout skips every child that is not VISIBLE.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

}
