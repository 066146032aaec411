/*
 * Shows local CCTV videos as a grid inside a parent fragment, and drives that parent's title bar
 * and a bottom menu of share, export and delete actions. Every click goes through one listener
 * that calls the matching inherited selection operation. The inherited base calls back through the
 * overridden hooks to enable the actions, mark select-all, and swap the title bar between browse
 * and selection layouts. The "type" argument only picks the snapshot module path.
 */
package com.mm.android.direct.cctv.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;

public class GridVideoFragment extends BaseVideoFragment
{
	private ImageView messageView, exportView, deleteView;
	private int type = -1;
	private Button titleSelectButton, manageButton;
	private TextView cancelText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Arguments are absent unless the host sets them, and then type stays -1.
		if (getArguments() != null)
		{
			type = getArguments().getInt("type", -1);
		}
		super.onCreate(savedInstanceState);
		super.setLandscape(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The title buttons are looked up in the parent fragment's view, so that view must already
		// exist here or the lookups fail.
		bindTitleButtons();

		return view;
	}

	@Override
	protected String getModuleType()
	{
		return "cctv";
	}

	/**
	 * One listener serves both the menu icons and the parent's title buttons, matching the clicked
	 * view by identity; manage and cancel both toggle selection mode, so each acts as the other's
	 * undo.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			if (messageView == v)
			{
				shareSelected();
			} else if (exportView == v)
			{
				startConvertToMp4();
			} else if (deleteView == v)
			{
				deleteSelected();
			} else if (titleSelectButton == v)
			{
				toggleSelectAll();
			} else if (manageButton == v || cancelText == v)
			{
				toggleSelectionMode();
			}

		}
	};

	/**
	 * Only select, manage and cancel get listeners here; the parent fragment itself listens to
	 * back and the tabs, so these handlers are rebound each time a new grid replaces the old one.
	 */
	private void bindTitleButtons()
	{
		titleSelectButton = (Button) getParentFragment().getView().findViewById(R.id.title_select);
		titleSelectButton.setOnClickListener(clickListener);

		manageButton = (Button) getParentFragment().getView().findViewById(R.id.manage);
		manageButton.setOnClickListener(clickListener);

		cancelText = (TextView) getParentFragment().getView().findViewById(R.id.cancel_text);
		cancelText.setOnClickListener(clickListener);
	}

	@Override
	protected View createMenuView()
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
		messageView = (ImageView) view.findViewById(R.id.localfile_manage_message);
		exportView = (ImageView) view.findViewById(R.id.localfile_manage_export);
		deleteView = (ImageView) view.findViewById(R.id.localfile_manage_delete);

		messageView.setOnClickListener(clickListener);
		exportView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		// This local "type" shadows the field and holds the product type, not the launch type.
		String type = CommonUtils3.getProductType(getActivity().getApplicationContext());
		// The export icon's container, not just the icon, is hidden on any product other than
		// "plus", so no empty cell is left behind.
		if (!type.equals("plus"))
		{
			((View) exportView.getParent()).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	protected void setActionsEnabled(boolean enable)
	{
		// The three actions are enabled or faded together, so one call reflects whether anything
		// is selected.
		CommonUtils3.setViewEnabledWithFade(messageView, enable);
		CommonUtils3.setViewEnabledWithFade(exportView, enable);
		CommonUtils3.setViewEnabledWithFade(deleteView, enable);
	}

	@Override
	protected void setSelectAllState(boolean selected)
	{
		titleSelectButton.setSelected(selected);
	}

	@Override
	protected void onSelectionChanged(boolean isSelectionMode)
	{
		// Selection mode hides back and manage and shows select-all and cancel; leaving it
		// restores manage with its drawable, matching the browse layout the parent sets in
		// showVideoGrid.
		if (isSelectionMode)
		{
			titleSelectButton.setVisibility(View.VISIBLE);
			manageButton.setVisibility(View.GONE);
			cancelText.setVisibility(View.VISIBLE);
			getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
		} else
		{
			titleSelectButton.setVisibility(View.GONE);
			cancelText.setVisibility(View.GONE);
			manageButton.setVisibility(View.VISIBLE);
			manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
			getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getSnapshotModule()
	{
		// type 2: opened from the alarm screen
		if (type == 2)
		{
			return "alarmbox/";
		}
		// The default type -1, like any value other than 2, gives an empty module prefix.
		return "";
	}

}
