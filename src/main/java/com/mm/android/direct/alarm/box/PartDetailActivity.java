/*
 * Hosts part detail screens in one fragment container, starting with a PartEditFragment that gets
 * the intent extras as its arguments. Fragments are swapped through switchFragment, which records
 * the current one and gives the saved extras only to PartEditFragment instances. The back key
 * returns from a live or door preview to a new edit fragment in portrait; from anything else it
 * closes the activity as cancelled.
 */
package com.mm.android.direct.alarm.box;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;

public class PartDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Fragment mCurrentFragment;
	/**
	 * Extras captured in onCreate and reused each time a new PartEditFragment is shown.
	 */
	private Bundle mArgument;
	public String fragmentTag;

	public void setFragmentArguments(Bundle bundle) {
		mArgument = bundle;
	}

	public void initData() {
	}

	/**
	 * Marks the result cancelled and plays the back slide animation as the activity closes.
	 */
	private void goBack() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	/**
	 * Commits with state loss allowed, so a switch made after the activity's state is saved does
	 * not throw.
	 */
	public void switchFragment(Fragment fragment, int id) {
		mCurrentFragment = fragment;
		if (mCurrentFragment != null
				&& mCurrentFragment instanceof PartEditFragment) {
			fragment.setArguments(mArgument);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.part_detail_fragment_content,
				fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_detail_layout);
		initData();

		setFragmentArguments(getIntent().getExtras());
		Fragment fragment = new PartEditFragment();
		switchFragment(fragment, -1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the default handling: a preview goes back to editing in portrait,
		// anything else closes with the slide animation, and false is returned in each case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentFragment != null
					&& (mCurrentFragment instanceof LivePreviewFragment)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Fragment fragment = new PartEditFragment();
				switchFragment(fragment, -1);
				return false;
			} else if (mCurrentFragment != null
					&& (mCurrentFragment instanceof DoorPreviewFragment)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Fragment fragment = new PartEditFragment();
				switchFragment(fragment, -1);
				return false;
			} else {
				goBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
