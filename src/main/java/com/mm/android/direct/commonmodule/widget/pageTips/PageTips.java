/*
 * A horizontal row holds a text view and a row of dots. updatePages writes the text, decides which
 * of the two is visible, and rebuilds the dots on each call; the styling setters only change the
 * text view or the backgrounds.
 */
package com.mm.android.direct.commonmodule.widget.pageTips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows which page of the play window is on screen: "current/pages" as text, or in landscape,
 * once indicator drawables are given, one dot per page with the current one highlighted.
 */
public class PageTips extends LinearLayout {
    private final TextView textView;
    private final LinearLayout dots;
    /**
     * Zero means no drawable has been given, and while either field is zero only the text is
     * shown.
     */
    private int normalIndicator;
    private int selectedIndicator;

    public PageTips(Context context) {
        this(context, null);
    }

    public PageTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param current one-based
     */
    public void updatePages(int pages, int current, boolean portrait) {
        // The text is written even when the dots will hide it, so it is current if a later call
        // shows text; with 4 pages and current 2 it reads "2/4".
        textView.setText(current + "/" + pages);
        // Old dots are removed first, so repeated calls do not pile them up.
        dots.removeAllViews();
        boolean showDots = !portrait && normalIndicator != 0 && selectedIndicator != 0;
        textView.setVisibility(showDots ? GONE : VISIBLE);
        dots.setVisibility(showDots ? VISIBLE : GONE);
        if (showDots) {
            for (int i = 1; i <= pages; i++) {
                ImageView dot = new ImageView(getContext());
                // current is one-based like i, so with 4 pages and current 2 the second dot is
                // highlighted; the padding is in pixels.
                dot.setImageResource(i == current ? selectedIndicator : normalIndicator);
                dot.setPadding(4, 0, 4, 0);
                dots.addView(dot);
            }
        }
    }

    public void setTextBackground(int resId) {
        // Each background setter clears the other place, so the last call decides whether the
        // background sits behind the text alone or behind the whole widget.
        setBackgroundResource(0);
        textView.setBackgroundResource(resId);
    }

    public void setBackGroud(int resId) {
        textView.setBackgroundResource(0);
        setBackgroundResource(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setIndicatorDrawables(int normalResId, int selectedResId) {
        // The values are only stored and take effect at the next updatePages.
        normalIndicator = normalResId;
        selectedIndicator = selectedResId;
    }
}
