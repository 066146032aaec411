/*
 * Shows a two-tab screen whose child area holds either a PlaybackFragment (video tab) or a
 * PlaybackPictureFragment (photo tab), swapped with replace on the child fragment manager.
 * onCreate reads the one-hour flag and channel id from the arguments and arms shouldStartPlayback.
 * onResume then opens the video tab once and passes those values on. The top title bar is hidden
 * when the screen is wider than tall, both when the view is built and on each configuration
 * change. Activity results go to whichever child is current, and a static host listener receives
 * manage-button clicks.
 */
package com.mm.android.direct.cctv.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mm.android.direct.cctv.callback.PlaybackEventListener;
import com.mm.android.direct.cctv.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

public class PlayBackTabFragment extends BaseFragment
{
	private View                    rootView;

	private Button                  backButton;

	private View                    videoTagView;

	private Button                  selectButton;

	private View                    photoTagView;

	/**
	 * Child fragment now in fragment_content; each tab switch replaces it, and onActivityResult
	 * forwards results to it.
	 */
	Fragment                        currentFragment;

	/**
	 * Set in onCreate and cleared by onResume after the first showPlaybackTab, so the video tab is
	 * opened once per creation, not on every resume.
	 */
	private boolean                 shouldStartPlayback = false;

	/**
	 * Static, so the listener given to setPlaybackHost is shared by every instance and stays after
	 * they go; manage clicks are dropped while it is null.
	 */
	private static PlaybackEventListener playbackHost;

	private RelativeLayout          topLayout;

	private Button                  manageButton;

	/**
	 * Copied from the arguments in onCreate; showPlaybackTab hands it and channelId to the first
	 * PlaybackFragment and then resets it, so only that first child gets them.
	 */
	private boolean                 isPlaybackOneHour   = false;
	/**
	 * Stays -1 when the fragment has no arguments; with arguments but no channel_id key,
	 * Bundle.getInt gives 0.
	 */
	private int                     channelId           = -1;
	/**
	 * One listener serves back, manage and both tabs, telling them apart by view reference.
	 */
	View.OnClickListener clickListener       = new View.OnClickListener()
	                                    {
		                                    @Override
		                                    public void onClick(View v) {
			                                    // Returns early when CommonUtils3.isFastClick
			                                    // reports true, before any button is handled.
			                                    if (CommonUtils3.isFastClick()) {
				                                    return;
			                                    }

			                                    if (backButton == v) {
				                                    CommonUtils3.handleBackPressed(PlayBackTabFragment.this);
		                                    } else if (manageButton == v) {
			                                    if (playbackHost != null) {
				                                    playbackHost.onManageClick();
				                                    }
			                                    } else if (videoTagView == v) {
				                                    // Tapping the tab already shown does nothing, so its
				                                    // child fragment is not rebuilt.
				                                    if (!videoTagView.isSelected()) {
					                                    showPlaybackTab();
			                                    }
			                                    } else if (photoTagView == v) {
				                                    if (!photoTagView.isSelected()) {
					                                    // Switching to photos hides the select button and
					                                    // shows back; showPlaybackTab does not change either
					                                    // button.
					                                    selectButton.setVisibility(View.GONE);
					                                    backButton.setVisibility(View.VISIBLE);
					                                    showPictureTab();
				                                    }
			                                    }
		                                    }
	                                    };

	/**
	 * Stores the listener statically; set it before the manage button can be tapped, and pass null
	 * to detach it.
	 */
	public static void setPlaybackHost(PlaybackEventListener activity) {
		playbackHost = activity;
	}

	private void initViews() {
		this.topLayout = ((RelativeLayout) this.rootView.findViewById(R.id.localfile_top));
		this.backButton = ((Button) this.rootView.findViewById(R.id.title_back));
		this.selectButton = ((Button) this.rootView.findViewById(R.id.title_select));

		this.videoTagView = this.rootView.findViewById(R.id.tag_video);
		this.photoTagView = this.rootView.findViewById(R.id.tag_photo);
		this.manageButton = ((Button) this.rootView.findViewById(R.id.manage));

		this.manageButton.setBackgroundResource(R.drawable.title_dev_list_btn);
		this.manageButton.setOnClickListener(clickListener);
		this.backButton.setOnClickListener(clickListener);
		this.videoTagView.setOnClickListener(clickListener);
		this.photoTagView.setOnClickListener(clickListener);

		// Picks the bar visibility from the current pixel size, e.g. 1920x1080 counts as wide and
		// hides it. It also stores the display density in ScreenMetrics.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		ScreenMetrics.density = metrics.density;
		if (width > height) {
			this.topLayout.setVisibility(View.GONE);
			} else {
			this.topLayout.setVisibility(View.VISIBLE);
			}
		}

	/**
	 * Marks the video tab selected and shows the manage button, then replaces the child area with
	 * a fresh PlaybackFragment.
	 */
	private void showPlaybackTab() {
		this.manageButton.setVisibility(View.VISIBLE);
		this.videoTagView.setSelected(true);
		this.photoTagView.setSelected(false);
		this.currentFragment = new PlaybackFragment();
		if (isPlaybackOneHour) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPlaybackOneHour", isPlaybackOneHour);
			bundle.putInt("channel_id", channelId);
			currentFragment.setArguments(bundle);
			isPlaybackOneHour = false;
		}

		// The child fragment manager keeps the tab content inside this fragment's view; commit is
		// asynchronous, so currentFragment is set before the child is attached.
		FragmentManager fragMgr = getChildFragmentManager();
		FragmentTransaction trans = fragMgr.beginTransaction();
		trans.replace(R.id.fragment_content, this.currentFragment);
		trans.commit();
	}

	private void showPictureTab() {
		this.manageButton.setVisibility(View.GONE);
		this.videoTagView.setSelected(false);
		this.photoTagView.setSelected(true);
		this.currentFragment = new PlaybackPictureFragment();
		FragmentManager fragMgr = getChildFragmentManager();
		FragmentTransaction trans = fragMgr.beginTransaction();
		trans.replace(R.id.fragment_content, this.currentFragment);
		trans.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the current child gets the result; a result that comes before onResume first runs
		// finds currentFragment null and matches neither branch.
		if ((this.currentFragment instanceof PlaybackFragment)) {
			((PlaybackFragment) this.currentFragment).onActivityResult(requestCode, resultCode, data);
			} else {
			if ((this.currentFragment instanceof PlaybackPictureFragment)) {
				((PlaybackPictureFragment) this.currentFragment).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 2 is Configuration.ORIENTATION_LANDSCAPE; landscape hides the top bar and any other
		// value shows it.
		if (newConfig.orientation == 2) {
			this.topLayout.setVisibility(View.GONE);
			} else {
			this.topLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Missing keys fall back to the Bundle defaults, false and 0.
		if(getArguments()!=null){
			isPlaybackOneHour=getArguments().getBoolean("isPlaybackOneHour");
			channelId=getArguments().getInt("channel_id");
		}
		this.shouldStartPlayback = true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {
		// initViews needs rootView set and the activity attached, since it reads display metrics
		// through getActivity().
		this.rootView = inflater.inflate(R.layout.localfile_grid, pContainer, false);
		initViews();
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard means returning from another screen keeps the tab the user chose instead of
		// reopening video.
		if (shouldStartPlayback) {
			showPlaybackTab();
			shouldStartPlayback = false;
	}
	}

	@Override
	public void handleHostMessage(Message msg) {

	}
}
