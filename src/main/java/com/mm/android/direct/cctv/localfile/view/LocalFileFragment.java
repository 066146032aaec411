/*
 * Hosts the local file screen: a title bar plus video and photo tabs, with the selected grid
 * fragment swapped into fragment_content through the child fragment manager. The child grids look
 * up this fragment's title buttons and rewire them, so this class only handles back and the tabs.
 * When hosted by AlarmActivity, each grid receives type 2, and back refreshes the alarm fragment
 * instead of performing a normal back press. videoMode records which grid is showing, so tapping
 * the current tab does nothing.
 */
package com.mm.android.direct.cctv.localfile.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.cctv.localfile.GridPhotoFragment;
import com.mm.android.direct.cctv.localfile.GridVideoFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class LocalFileFragment extends BaseMvpFragment implements View.OnClickListener
{
	private View videoTab, photoTab;

	private boolean videoMode = true;
	private Button backButton, selectButton, manageButton;
	private View cancelText;

	/**
	 * Outside AlarmActivity no arguments are set, so the grid keeps its default type of -1.
	 */
	private void putTypeArgument(Fragment fragment)
	{
		if (null == getActivity() || !(getActivity() instanceof AlarmActivity))
		{
			return;
		}
		Bundle arg = new Bundle();
		arg.putInt("type", 2);
		fragment.setArguments(arg);
	}

	@Override
	protected void initViews(View view)
	{
		// Select, manage and cancel are only held here; their click listeners are set by whichever
		// grid fragment is showing.
		backButton = (Button) view.findViewById(R.id.title_back);
		selectButton = (Button) view.findViewById(R.id.title_select);
		cancelText = view.findViewById(R.id.cancel_text);
		manageButton = (Button) view.findViewById(R.id.manage);
		videoTab = view.findViewById(R.id.tag_video);
		photoTab = view.findViewById(R.id.tag_photo);

		backButton.setOnClickListener(this);
		videoTab.setOnClickListener(this);
		photoTab.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		super.setLandscape(false);
		if (getActivity() != null)
		{
			// Clearing keep-screen-on lets the screen sleep normally while browsing files.
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// The video grid is always shown first.
		showDefaultGrid();
	}

	protected void showDefaultGrid()
	{
		showVideoGrid();
	}

	protected void showVideoGrid()
	{

		videoTab.setSelected(true);
		photoTab.setSelected(false);
		// The title bar is reset to browse layout because the grid being replaced may have left it
		// in selection mode.
		backButton.setVisibility(View.VISIBLE);
		selectButton.setVisibility(View.GONE);
		cancelText.setVisibility(View.GONE);
		manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
		manageButton.setVisibility(View.VISIBLE);

		{
			GridVideoFragment videoFragment = new GridVideoFragment();
			putTypeArgument(videoFragment);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// replace discards the previous grid; the new one binds the title buttons again when
			// its view is created.
			ft.replace(R.id.fragment_content, videoFragment);
			ft.commit();
		}

		videoMode = true;
	}

	protected void showPhotoGrid()
	{
		videoTab.setSelected(false);
		photoTab.setSelected(true);
		backButton.setVisibility(View.VISIBLE);
		selectButton.setVisibility(View.GONE);
		cancelText.setVisibility(View.GONE);
		manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
		manageButton.setVisibility(View.VISIBLE);
		{
			GridPhotoFragment photoFragment = new GridPhotoFragment();
			putTypeArgument(photoFragment);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_content, photoFragment);
			ft.commit();
		}
		videoMode = false;
	}

	public void onClick(View v)
	{
		if (backButton == v)
		{
			if (null != getActivity() && getActivity() instanceof AlarmActivity)
			{
				CommonUtils3.refreshAlarmFragment(this);
			} else
			{
				CommonUtils3.handleBackPressed(this);
			}

		} else if (videoTab == v)
		{
			// The tab handlers rebuild the grid only on an actual switch, judged by videoMode.
			if (!videoMode)
			{
				showVideoGrid();
			}
		} else if (photoTab == v)
		{
			if (videoMode)
			{
				showPhotoGrid();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.localfile_grid, container, false);
		return root;
	}

	@Override
	protected void initPresenter()
	{
	}
}
