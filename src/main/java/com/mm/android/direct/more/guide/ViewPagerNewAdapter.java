/*
 * Pages a ViewPager over an array of image resource ids, inflating one item layout per position
 * and keeping it in a cache keyed by position. A destroyed page is only removed from the pager, so
 * when it returns the cached view is reused and its image is set again. A null array gives zero
 * pages.
 */
package com.mm.android.direct.more.guide;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.qseeplus.R;

import java.util.HashMap;

public class ViewPagerNewAdapter extends PagerAdapter {
	private int[] imageResIds;
	private LayoutInflater inflater;

	private HashMap<Integer, View> viewCache;

	public ViewPagerNewAdapter(int[] imageResIds, Activity activity) {
		super();
		this.imageResIds = imageResIds;
		viewCache = new HashMap<Integer, View>();
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(viewCache.get(position));
	}

	@Override
	public int getCount() {
		if (imageResIds == null) {
			return 0;
		}

		return imageResIds.length;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		// On a miss the view is inflated and stored, so each position keeps a single view.
		View cacheView = viewCache.get(position);
		if (cacheView == null) {
			cacheView = inflater.inflate(R.layout.guide_new_item, null);
			viewCache.put(position, cacheView);
		}
		
		ImageView iv = (ImageView) cacheView.findViewById(R.id.guide);
		iv.setImageResource(imageResIds[position]);
		
		((ViewPager) view).addView(cacheView, 0);

		return cacheView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

}
