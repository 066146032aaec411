/*
 * Adds door-specific controls to the image grid from BaseImageFragment, which owns the list, the
 * selection and the manage mode. The fragment puts a manage/cancel button on the activity's title
 * bar and builds a menu with select-all and delete. Clicks are forwarded to the base class's
 * toggleManageMode, toggleSelectAll and deleteSelected. The base class calls back through the
 * overridden hooks to update the title icons and buttons.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.cctv.localfile.BaseImageFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;

public class DoorGrideImageFragment extends BaseImageFragment implements
		View.OnClickListener {
	/**
	 * titleRightButton belongs to the activity's layout, not the fragment's, and is looked up
	 * through CommonUtils3.getContentView.
	 */
	private ImageView titleRightButton, selectButton, deleteButton;

	@Override
	protected View createMenuView() {
		View menu = getActivity().getLayoutInflater().inflate(
				R.layout.door_localfile_manage_menu, null);
		deleteButton = (ImageView) menu.findViewById(R.id.localfile_manage_delete);
		deleteButton.setOnClickListener(this);
		selectButton = (ImageView) menu.findViewById(R.id.localfile_manage_select);
		selectButton.setOnClickListener(this);
		return menu;
	}

	@Override
	protected void onManageModeChanged(boolean isEditing) {
		if (isEditing) {
			titleRightButton
					.setBackgroundResource(R.drawable.door_palyback_title_cancel);
			CommonUtils3.getContentView(getActivity())
					.findViewById(R.id.title_left_image)
					.setVisibility(View.INVISIBLE);
		} else {
			titleRightButton
					.setBackgroundResource(R.drawable.localfile_manage_btn);
			CommonUtils3.getContentView(getActivity())
					.findViewById(R.id.title_left_image)
					.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void updateSelectButton(boolean isSelectAll) {
		selectButton.setSelected(isSelectAll);
	}

	@Override
	protected void setMenuEnabled(boolean isVisible) {
		CommonUtils3.setViewEnabledWithFade(deleteButton, isVisible);
	}

	/**
	 * Binds the activity's title right button to this fragment, shows it with the manage icon and
	 * routes its clicks to onClick.
	 */
	private void updateItemSize() {
		titleRightButton = (ImageView) CommonUtils3
				.getContentView(getActivity()).findViewById(
						R.id.title_right_image);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton
				.setBackgroundResource(R.drawable.localfile_manage_btn);
		titleRightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_image:
			toggleManageMode();
			break;
		case R.id.localfile_manage_select:
			this.toggleSelectAll();
			break;
		case R.id.localfile_manage_delete:
			deleteSelected();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Must run before any onManageModeChanged call, which dereferences titleRightButton without a
		// null check.
		updateItemSize();
		return view;
	}
}
