/*
 * Adapts the shared local-file video grid to the door module by supplying its module names, a
 * delete/select-all menu and title-bar handling for selection mode. The base class drives the
 * hooks below, and this class reflects them on the hosting activity's title bar, not on its own
 * view. All clicks, from the title bar and from the menu, go to one onClick, which hands them back
 * to the base class's toggle, delete and select-all actions.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.cctv.localfile.BaseVideoFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;

public class DoorGrideVideoFragment extends BaseVideoFragment implements android.view.View.OnClickListener
{

    public DoorGrideVideoFragment()
    {
    }

    /**
     * Despite its name, this sets up the title bar rather than closing a dialog: it shows the
     * activity's right title image with the manage icon and sends its clicks here, where they
     * toggle selection mode.
     */
    private void dismissDeleteDialog()
    {
        titleRightImage = (ImageView)CommonUtils3.getContentView(getActivity()).findViewById(R.id.title_right_image);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setBackgroundResource(R.drawable.localfile_manage_btn);
        titleRightImage.setOnClickListener(this);
    }

    @Override
    protected View createMenuView()
    {
        // Inflating with a null root means the menu root's own layout_* attributes are not
        // applied; the container it is added to decides its size.
        View menuDelete = getActivity().getLayoutInflater().inflate(R.layout.door_localfile_manage_menu, null);
        deleteImage = (ImageView)menuDelete.findViewById(R.id.localfile_manage_delete);
        deleteImage.setOnClickListener(this);
        selectImage = (ImageView)menuDelete.findViewById(R.id.localfile_manage_select);
        selectImage.setOnClickListener(this);
        return menuDelete;
    }

    @Override
    protected String getModuleType()
    {
        return "door";
    }

    @Override
    protected String getSnapshotModule()
    {
        return "door/";
    }

    @Override
    protected void onSelectionChanged(boolean manageMode)
    {
        // Entering manage mode turns the right image into a cancel button and hides the left
        // image; leaving restores both.
        if(manageMode)
        {
            titleRightImage.setBackgroundResource(R.drawable.door_palyback_title_cancel);
            // INVISIBLE keeps the left image's space so the title bar does not reflow while it is
            // hidden in manage mode.
            CommonUtils3.getContentView(getActivity()).findViewById(R.id.title_left_image).setVisibility(View.INVISIBLE);
        } else
        {
            titleRightImage.setBackgroundResource(R.drawable.localfile_manage_btn);
            CommonUtils3.getContentView(getActivity()).findViewById(R.id.title_left_image).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setSelectAllState(boolean allSelected)
    {
        selectImage.setSelected(allSelected);
    }

    @Override
    protected void setActionsEnabled(boolean enabled)
    {
        // Only the delete button follows this flag, so select-all stays usable even when nothing
        // is selected.
        CommonUtils3.setViewEnabledWithFade(deleteImage, enabled);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.title_right_image: 
            toggleSelectionMode();
            break;

        case R.id.localfile_manage_delete: 
            deleteSelected();
            break;

        case R.id.localfile_manage_select: 
            toggleSelectAll();
            break;

        default:
            break;
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, parent, savedInstanceState);
        // titleRightImage is assigned only here, after the base view exists, and
        // onSelectionChanged dereferences it.
        dismissDeleteDialog();
        return rootView;
    }

    private ImageView deleteImage;
    private ImageView selectImage;
    private ImageView titleRightImage;
}
