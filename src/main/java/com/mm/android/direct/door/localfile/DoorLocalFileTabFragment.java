/*
 * Hosts the door module's local files as one child grid at a time, either videos or pictures, and
 * swaps between them from tag buttons in the activity's title bar or from tab views in its own
 * layout. The videoMode flag records which grid is showing and is the only state that decides
 * whether a click swaps. Every swap builds a new child fragment and resets the title bar's manage
 * icon and left image, which a child grid may have changed. The view always opens on videos.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;

public class DoorLocalFileTabFragment extends BaseFragment implements android.view.View.OnClickListener
{

    public DoorLocalFileTabFragment()
    {
        // Matches the grid that onCreateView shows first; showVideoFragment sets it again there.
        videoMode = true;
    }

    /**
     * The title views are the activity's, shared with the child grids, which look up the same
     * right and left title images and change them in manage mode.
     */
    private void initViews(View localfileGrid)
    {
        View titleLayout = CommonUtils3.getContentView(getActivity()).findViewById(R.id.title);
        titleLayout.setVisibility(View.VISIBLE);
        // The door_tag buttons take the centre title's place.
        titleLayout.findViewById(R.id.title_center).setVisibility(View.GONE);
        titleRightImage = (ImageView)titleLayout.findViewById(R.id.title_right_image);
        titleRightImage.setVisibility(View.VISIBLE);
        titleLeftImage = (ImageView)titleLayout.findViewById(R.id.title_left_image);
        titleLayout.findViewById(R.id.door_tag).setVisibility(View.VISIBLE);
        videoTag = (Button)titleLayout.findViewById(R.id.door_tag_video);
        photoTag = (Button)titleLayout.findViewById(R.id.door_tag_photo);
        videoTag.setOnClickListener(this);
        photoTag.setOnClickListener(this);
        // The tab row is hidden, but its two tabs still get listeners and their selected state is
        // kept in step with the title tags.
        localfileGrid.findViewById(R.id.tab).setVisibility(View.GONE);
        videoTab = localfileGrid.findViewById(R.id.tab_video);
        imageTab = localfileGrid.findViewById(R.id.tab_image);
        videoTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
    }

    private void showImageFragment()
    {
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        // Restoring the left image and the manage icon undoes manage mode left by the outgoing
        // child, such as the video grid's hidden left image and cancel icon.
        titleLeftImage.setVisibility(View.VISIBLE);
        videoTab.setSelected(false);
        imageTab.setSelected(true);
        titleRightImage.setBackgroundResource(R.drawable.localfile_manage_btn);
        // A fresh child replaces the current one, so selection in the previous grid is not carried
        // over.
        DoorGrideImageFragment imageFragment = new DoorGrideImageFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, imageFragment).commit();
        videoMode = false;
    }

    private void showVideoFragment()
    {
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        titleLeftImage.setVisibility(View.VISIBLE);
        videoTab.setSelected(true);
        imageTab.setSelected(false);
        titleRightImage.setBackgroundResource(R.drawable.localfile_manage_btn);
        DoorGrideVideoFragment videoFragment = new DoorGrideVideoFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, videoFragment).commit();
        videoMode = true;
    }

    @Override
    public void handleHostMessage(Message msg)
    {
    }

    @Override
    public void onClick(View v)
    {
        // The tab and the title tag for one type lead to the same action, and the videoMode checks
        // make a tap on the type already shown do nothing; for example, tapping the video tag in
        // video mode leaves the grid as it is.
        switch(v.getId())
        {
        case R.id.tab_video: 
            if(!videoMode)
                showVideoFragment();
            break;

        case R.id.tab_image: 
            if(videoMode)
                showImageFragment();
            break;

        case R.id.door_tag_video: 
            if(!videoMode)
                showVideoFragment();
            break;

        case R.id.door_tag_photo: 
            if(videoMode)
                showImageFragment();
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setLandscape(false);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View localfileGrid = inflater.inflate(R.layout.door_recordfragment, container, false);
        initViews(localfileGrid);
        // Always starts on videos, whatever videoMode held, and sets it to true.
        showVideoFragment();
        return localfileGrid;
    }

    private ImageView titleRightImage;
    private ImageView titleLeftImage;
    private Button videoTag;
    private Button photoTag;
    private View videoTab;
    private View imageTab;
    /**
     * True while the video grid is the child, false while the picture grid is.
     */
    private boolean videoMode;
}
