package com.mm.android.direct.commonmodule.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager with a page transition effect (pages slide normally, or the new page slides over the
 * old one as onto a stack) and optional fading. It keeps the page object of each position so the
 * adapter can find and drop it again.
 */
public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect {
        Standard,
        Stack
    }

    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();
    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled;

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the page in view, -1 for the one left of it, 1 for the right.
                boolean stacking = effect == TransitionEffect.Stack && position > 0 && position < 1;
                page.setTranslationX(stacking ? -position * page.getWidth() : 0);
                page.setScaleX(stacking ? 1 - 0.25f * position : 1);
                page.setScaleY(stacking ? 1 - 0.25f * position : 1);
                page.setAlpha(fadeEnabled && position > -1 && position < 1 ? 1 - Math.abs(position) : 1);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setObjectForPosition(Object obj, int position) {
        if (obj == null) {
            objects.remove(position);
        } else {
            objects.put(position, obj);
        }
    }

    /**
     * The page kept for the position, or its OutlineContainer when it was wrapped in one.
     */
    public View findViewFromObject(int position) {
        Object obj = objects.get(position);
        if (obj == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter() != null && getAdapter().isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }
}
