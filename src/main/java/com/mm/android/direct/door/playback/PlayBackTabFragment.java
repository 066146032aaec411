/*
 * Hosts door playback as one child fragment, video or pictures, under a title bar with back,
 * manage and two type tags. The video child is shown once, on the first onResume after onCreate;
 * showing it also registers a static manage callback that opens the door device list for a result,
 * and onDestroy clears that callback again. Results from that activity arrive at this fragment and
 * are passed on to whichever child is current. The top bar is hidden in landscape, both when views
 * are built and on configuration changes.
 */
package com.mm.android.direct.door.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mm.android.direct.cctv.playback.PlaybackFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.door.playback.callback.PlaybackCallback2;
import com.mm.android.direct.door.playback.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;

public class PlayBackTabFragment extends BaseFragment
{
	/**
	 * Static, so one value is shared by all instances; the last setter wins and a manage click
	 * from any instance calls it.
	 */
	private static PlaybackCallback2 manageCallback;
	public static void setManageCallback(PlaybackCallback2 manageCallback){
		PlayBackTabFragment.manageCallback = manageCallback;
	}
    private RelativeLayout topLayout;
    private Button titleBack;
    private Button titleSelect;
    private Button tagVideo;
    private Button tagPhoto;
    private Button manageButton;
    // set in onCreate so that onResume shows the video playback once
    private boolean pendingShow = false;
    

    public PlayBackTabFragment()
    {
        
    }
    
    /**
     * Views are matched by identity against the fields, so clicks only resolve after initViews. A
     * tag branch runs only while that tag is unselected, so tapping the shown type does not
     * rebuild its child.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(titleBack==v){ 
	        	CommonUtils3.handleBackPressed(PlayBackTabFragment.this);
	        } else if(manageButton==v) {
	        	// Null before any video child has been shown or after onDestroy, and then the
	        	// click does nothing.
	        	if(manageCallback!=null){
	        		manageCallback.onManageButtonClick();
	        	}
	        } else if(tagVideo==v && !tagVideo.isSelected()){
	        	showVideoPlayback();
	        } else if(tagPhoto==v && !tagPhoto.isSelected())
            {
                // Only the photo switch changes titleSelect and titleBack; the video branch leaves
                // them as they are.
                titleSelect.setVisibility(View.GONE);
                titleBack.setVisibility(View.VISIBLE);
                showPhotoPlayback();      
            }
				
		}
	};

    private void initViews()
    {
        topLayout = (RelativeLayout) rootView.findViewById(R.id.localfile_top);
        titleBack = (Button) rootView.findViewById(R.id.title_back);
        titleSelect = (Button) rootView.findViewById(R.id.title_select);
        tagVideo = (Button) rootView.findViewById(R.id.tag_video);
        tagPhoto = (Button) rootView.findViewById(R.id.tag_photo);
        manageButton = (Button) rootView.findViewById(R.id.manage);
        
        manageButton.setBackgroundResource(R.drawable.title_dev_list_btn);
        manageButton.setOnClickListener(clickListener);
        titleBack.setOnClickListener(clickListener);
        tagVideo.setOnClickListener(clickListener);
        tagPhoto.setOnClickListener(clickListener);
        
        // Both tags start hidden, so the tag branches of clickListener can run only while
        // something has made them visible.
        tagVideo.setVisibility(View.GONE);
        tagPhoto.setVisibility(View.GONE);
        // Orientation is judged by pixel sizes: for example, 1920 by 1080 gives width greater than
        // height, so the top layout is hidden. Equal sides count as portrait. The density is also
        // stored in ScreenMetrics.
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int i = dm.widthPixels;
        int j = dm.heightPixels;
        ScreenMetrics.density = dm.density;        
        if(i > j)
        {
            topLayout.setVisibility(View.GONE);
        } else
        {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showPhotoPlayback()
    {
        // Manage is hidden for pictures, although manageCallback still holds the callback from the
        // last video switch.
        manageButton.setVisibility(View.GONE);
        tagVideo.setSelected(false);
        tagPhoto.setSelected(true);
        currentFragment = new PlaybackPictureFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, currentFragment).commit();
    }
    private void showVideoPlayback()
    {
        manageButton.setVisibility(View.VISIBLE);
        tagVideo.setSelected(true);
        tagPhoto.setSelected(false);
        currentFragment = new PlaybackFragment();
        // The video playback registers with its tab: Manage opens the door device list, whose
        // picks come back to it through onActivityResult.
        setManageCallback(new PlaybackCallback2() {
            @Override
            public void onManageButtonClick() {
                Intent intent = new Intent(getActivity(), DeviceListPlaybackActivity.class);
                intent.putExtra("type", "multiopen");
                intent.putExtra("source", "playback");
                intent.putExtra("sourceModule", "sourcemoduledoor");
                intent.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>());
                // the request code the video playback takes a device list's result under
                startActivityForResult(intent, 120);
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, currentFragment)
                .commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The flag limits the automatic video switch to the first resume, so returning from the
        // device list does not replace the child that is waiting for its result.
        pendingShow = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// rootView has to be set before initViews, which finds every view inside it.
    	rootView = inflater.inflate(R.layout.localfile_grid, container, false);
    	initViews();
    	return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (pendingShow) {
			showVideoPlayback();
			pendingShow = false;
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // startActivityForResult was called on this fragment, so the result lands here and is
        // handed to the child by its type; a null currentFragment matches neither branch.
        if (currentFragment instanceof PlaybackFragment) {
			((PlaybackFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
		}else if (currentFragment instanceof PlaybackPictureFragment) {
			((PlaybackPictureFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
		}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape, such as undefined, take the portrait branch and show
        // the top layout.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            topLayout.setVisibility(View.GONE);
        } else
        {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        System.out.println("dev...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
        // Clearing the static callback drops its reference to this fragment, so a later manage
        // click does nothing rather than start an activity from here.
        setManageCallback(null);
        super.onDestroy();
    }
    
    
    /**
     * The child most recently placed in fragment_content; null until the first show.
     */
    Fragment currentFragment;
    private View rootView;

	@Override
	public void handleHostMessage(Message msg) {
	}
}
