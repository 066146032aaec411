/*
 * Serves a fixed list of pre-built views to a ViewPager, one page per view. instantiateItem
 * returns the view itself as the page key, so isViewFromObject is a plain identity check.
 * destroyItem removes the same view by position, and a null list gives zero pages.
 */
package com.mm.android.direct.more.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;
    
    public ViewPagerAdapter(List<View> views) {
        pages			= views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        if (pages == null) {
            return 0;
        }
        
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }
}
