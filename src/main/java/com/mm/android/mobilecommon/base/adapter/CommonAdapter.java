/*
 * Backs a list view with a private item list and one row layout. getView gets a recycled or
 * freshly inflated row from ViewHolder.get, passes it with its item to the subclass's convert, and
 * returns the row's view. setData swaps in a new list and asks the list to redraw, and getCount
 * and getItem both read that same list.
 */
package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows all come from one layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected int layoutId;
    /**
     * Starts empty, so getCount is 0 until setData runs. setData replaces this reference, so a
     * list taken earlier from getData stops matching the adapter.
     */
    protected List<T> dataList = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position, ViewGroup parent);

    public List<T> getData() {
        return dataList;
    }

    /**
     * Shows a copy of the items; null shows none.
     */
    public void setData(List<T> items) {
        dataList = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position, parent);
        return holder.getConvertView();
    }
}
