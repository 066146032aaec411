/*
 * Caches an inflated list row and its child views for adapters. obtain inflates a new row, tags it
 * with a fresh holder and returns that holder when convertView is null, or otherwise returns the
 * holder stored in the recycled row's tag. findView keeps each findViewById result in a
 * SparseArray keyed by id, so later lookups of the same id skip searching the view tree.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private View view;
    private SparseArray<View> sparseArray;

    public static ViewHolder obtain(int resId, View convertView, Context context, ViewGroup root) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // attachToRoot is false, so root only supplies layout parameters and the adapter's
            // list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(resId, root, false);
            convertView.setTag(viewHolder);
            viewHolder.view = convertView;
            viewHolder.sparseArray = new SparseArray<View>();
        } else {
            // A recycled convertView must have been created by obtain, otherwise its tag is not a
            // ViewHolder and the cast fails.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return viewHolder;
    }

    public View getView() {
        return view;
    }

    public View findView(int resId) {
        View view = sparseArray.get(resId);
        // An id missing from the row stores null, so later calls for that id search the tree
        // again.
        if (view == null) {
            view = this.view.findViewById(resId);
            sparseArray.put(resId, view);
        }
        return view;
    }
}
