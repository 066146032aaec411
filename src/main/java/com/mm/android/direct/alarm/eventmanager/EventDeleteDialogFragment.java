/*
 * Full-screen, title-less dialog with a transparent window that forwards taps to an
 * EventDeleteListener: the delete button calls onDeleteClick and the surrounding container calls
 * onOutsideClick. Until setListener is called, taps do nothing.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.qseeplus.R;

public class EventDeleteDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private View deleteButton;

	private View dialogContainer;

	private EventDeleteListener listener;

	public void setListener(EventDeleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Called from onCreateView; both views are looked up in the inflated layout and routed to
	 * onClick.
	 */
	private void bindViews(View root) {
		deleteButton = root.findViewById(R.id.alarm_delete);
		dialogContainer = root.findViewById(R.id.alarm_eventmessage_dialog);
		deleteButton.setOnClickListener(this);
		dialogContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_delete:
			if (null != listener) {
				listener.onDeleteClick();
			}
			break;
		case R.id.alarm_eventmessage_dialog:
			if (null != listener) {
				listener.onOutsideClick();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A colour of 0 is fully transparent, so only the inflated layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View root = inflater.inflate(
				R.layout.alarm_eventmessage_dialogfragment, null);

		bindViews(root);
		return root;
	}

}
