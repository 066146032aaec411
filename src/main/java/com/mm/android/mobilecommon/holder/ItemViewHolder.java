package com.mm.android.mobilecommon.holder;

import android.util.SparseArray;
import android.view.View;

/**
 * A list row: its view and the child views already looked up in it. A holder made without a
 * view carries none.
 */
public class ItemViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder() {
        this(null);
    }

    public ItemViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null && convertView != null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
