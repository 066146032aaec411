/*
 * Full-screen image viewer that pages through the image paths passed in the launching intent,
 * opening at the tapped index. onCreate sets the layout, then reads and clamps the extras, then
 * builds the pager with its title bar, in that order. The title back button and the hardware back
 * key both finish with the same slide-back animation.
 */
package com.mm.android.direct.cctv.localfile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;

/**
 * 图片查看activity
 */
public class ImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private JazzyViewPager viewPager;
	private PhotoViewPagerAdapter adapter;
	private int index;
	private ArrayList<String> paths = new ArrayList<String>();//图片路径列表

	private void readIntentExtras()
	{
		index = getIntent().getIntExtra("index", 0);//当前点击图片index
		paths = getIntent().getStringArrayListExtra("paths");//路径列表
		// A missing list becomes empty, so the adapter reports zero pages.
		if (paths == null)
		{
			paths = new ArrayList<String>();
		}
		// An index past the end is clamped to the last page: with 3 paths and index 5 it becomes
		// 2; with no paths it becomes -1.
		if (index >= paths.size())
		{
			index = paths.size() - 1;
		}
	}

	private void setupViewPager()
	{
		setupTitleBar();
		viewPager = (JazzyViewPager) findViewById(R.id.viewpager);
		viewPager.setFadeEnabled(true);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		adapter = new PhotoViewPagerAdapter(this, paths, viewPager);
		// The adapter is set before setCurrentItem, so the starting page already exists when the
		// pager jumps to it.
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(index);
	}

	private void setupTitleBar()
	{
		View title = findViewById(R.id.title_layout);
		ImageView backBtn = (ImageView) title.findViewById(R.id.title_left_image);
		backBtn.setBackgroundResource(R.drawable.title_btn_back);
		backBtn.setOnClickListener(this);
		String[] typeArrays = getResources().getStringArray(R.array.push_display_type);
		TextView title_tv = (TextView) title.findViewById(R.id.title_center);
		// The title is the second entry of the push_display_type array.
		title_tv.setText(typeArrays[1]);
	}

	private void closeActivity()
	{
		this.finish();
		// Calling overridePendingTransition right after finish applies the right-to-left exit
		// animation to this close.
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_left_image:
				closeActivity();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaclfile_image_layout);
		readIntentExtras();
		setupViewPager();
	}

	public void onPageScrollStateChanged(int state)
	{

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	public void onPageSelected(int position)
	{
		this.index = position;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeActivity();
			// Returning true consumes the back key, so the default finish without the custom
			// animation does not also run.
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
