/*
 * Builds cursor-backed list rows and passes each row view with its position to one
 * SwipeItemManager. Freshly inflated rows are initialized, and recycled rows are updated for their
 * new position.
 */
package com.mm.android.mobilecommon.widget.swipe.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.widget.swipe.implementation.SwipeItemManager;
import com.mm.android.mobilecommon.widget.swipe.interfaces.SwipeAdapterInterface;
import com.mm.android.mobilecommon.widget.swipe.interfaces.SwipeItemManagerInterface;

public abstract class SimpleCursorSwipeAdapter extends SimpleCursorAdapter implements SwipeItemManagerInterface, SwipeAdapterInterface {

	/**
	 * One helper serves the whole adapter, so every row goes through the same instance in getView.
	 */
	private SwipeItemManager swipeHelper = new SwipeItemManager();

	/**
	 * New rows are initialized by the swipe helper, recycled rows are updated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means the superclass inflates a new row, which needs initialize
		// rather than updateConvertView.
		boolean first = convertView == null;
		View v = super.getView(position, convertView, parent);
		if (first) {
			swipeHelper.initialize(v, position);
		} else {
			swipeHelper.updateConvertView(v, position);
		}
		return v;
	}

	protected SimpleCursorSwipeAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}
