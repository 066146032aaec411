package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.holder.ItemViewHolder;

import java.util.List;

/**
 * A BaseListAdapter whose rows are never swiped open; a row is filled by bindView, by default
 * through convert.
 */
public abstract class SingleTypeAdapter<T> extends BaseListAdapter<T> {

    public SingleTypeAdapter(int layoutResourceId, List<T> items, Context context) {
        super(layoutResourceId, items, context);
    }

    @Override
    public void bindView(ItemViewHolder holder, T item, int position, ViewGroup parent) {
        convert(holder, item, position, parent);
    }

    public void convert(ItemViewHolder holder, T item, int position, ViewGroup parent) {
    }
}
