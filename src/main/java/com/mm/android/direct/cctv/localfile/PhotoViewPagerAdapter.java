/*
 * Pager adapter that shows one zoomable PhotoView per image path, loaded through ThumbnailLoader.
 * Each page is registered with the JazzyViewPager under its position when created and unregistered
 * when destroyed, so the pager can find page views for its transition effects. Because the pager
 * may wrap a page in an OutlineContainer, isViewFromObject compares against the wrapper's first
 * child.
 */
package com.mm.android.direct.cctv.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.commonmodule.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.commonmodule.widget.jazzyviewpager.OutlineContainer;
import com.mm.android.direct.commonmodule.widget.photoview.DefaultOnDoubleTapListener;
import com.mm.android.direct.commonmodule.widget.photoview.PhotoView;
import com.mm.android.direct.gdmssphone.ThumbnailLoader;
import com.mm.android.direct.qseeplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter
{
	Context context;
	ArrayList<String> paths;
	JazzyViewPager viewPager;
	DisplayImageOptions options;

	public PhotoViewPagerAdapter(Context cxt, ArrayList<String> paths, JazzyViewPager viewPager)
	{
		super();
		this.context = cxt;
		this.paths = paths;
		this.viewPager = viewPager;
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory;
		// resetViewBeforeLoading clears a recycled view before the new image arrives.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading().build();
	}

	@Override
	public void destroyItem(ViewGroup root, int position, Object obj)
	{
		// The page is found through the pager's position registry rather than the passed object,
		// and nothing is removed if that position was never registered.
		View view = viewPager.findViewFromObject(position);
		if (view != null)
		{
			root.removeView(view);
			viewPager.setObjectForPosition(null, position);
		}
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero pages.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup root, int pos)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without attaching so the view can be added explicitly before it is registered
		// and returned.
		View view = inflater.inflate(R.layout.localfile_ui_photoview, root, false);
		PhotoView photoView = (PhotoView) view;
		// 设置图片显示
		ThumbnailLoader.displayImage(photoView, paths.get(pos), options);
		root.addView(view);
		// 设置双击监听
		photoView.setOnDoubleTapListener(new DefaultOnDoubleTapListener(photoView.getIPhotoViewImplementation()));
		viewPager.setObjectForPosition(photoView, pos);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		if (view instanceof OutlineContainer)
		{
			// A wrapped page matches when its first child is the object returned by
			// instantiateItem.
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} 
		else
		{
			return view == obj;
		}
	}
}
