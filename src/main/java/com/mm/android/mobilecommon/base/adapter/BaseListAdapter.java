package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the caller's own list: each row comes from one layout and a subclass binds
 * it. Rows can be swiped open: a swipe to the left over a swipeable row opens it and shows its
 * delete view (R.id.delete), whose tap asks the callback to delete that row; a swipe to the right,
 * quitEditMode or stop closes it again.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public interface AdapterCallback {
        void onDeleteItem(int type, int index, int position);
    }

    protected Context context;
    /** The list given at construction; the data calls change it in place. */
    protected List<T> mData;
    private final int resource;
    private final AdapterCallback callback;
    private int openPosition = -1;
    private AbsListView swipeList;

    public BaseListAdapter(int resource, List<T> data, Context context) {
        this(resource, data, context, null);
    }

    public BaseListAdapter(int resource, List<T> data, Context context, AdapterCallback callback) {
        this.resource = resource;
        this.mData = data == null ? new ArrayList<T>() : data;
        this.context = context;
        this.callback = callback;
    }

    /** Fills a row; by default through bindItemView. */
    public void bindView(ItemViewHolder holder, T item, int position, ViewGroup parent) {
        bindItemView(holder, item, position, parent);
    }

    public void bindItemView(ItemViewHolder holder, T item, int position, ViewGroup parent) {
    }

    /** Id of the view in the row that shows the open state; 0 for rows that can't open. */
    public int getSwipeViewId(int position) {
        return getItemLayout(position);
    }

    public int getItemLayout(int position) {
        return 0;
    }

    public boolean isSwipeable(int position) {
        return isItemEnabled(position);
    }

    public boolean isItemEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /** null for a position outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getData() {
        return mData;
    }

    public List<T> getItems() {
        return mData;
    }

    /** Puts these items in place of the current ones; null leaves none. */
    public void setData(List<T> items) {
        openPosition = -1;
        if (items != mData) {
            mData.clear();
            if (items != null) {
                mData.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public void replaceData(List<T> items) {
        setData(items);
    }

    public void clear() {
        setData(null);
    }

    public void clearItems() {
        setData(null);
    }

    /** True while a row is swiped open. */
    public boolean isBusy() {
        return openPosition >= 0;
    }

    /** Closes the open row; true if one was open. */
    public boolean quitEditMode() {
        if (openPosition < 0) {
            return false;
        }
        openPosition = -1;
        notifyDataSetChanged();
        return true;
    }

    public void stop() {
        quitEditMode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ItemViewHolder) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        }
        bindView(holder, getItem(position), position, parent);
        bindSwipe(holder, position, parent);
        return holder.getConvertView();
    }

    private void bindSwipe(ItemViewHolder holder, final int position, ViewGroup parent) {
        int swipeViewId = getSwipeViewId(position);
        View swipeView = swipeViewId == 0 ? null : holder.getView(swipeViewId);
        if (swipeView == null) {
            return;
        }
        boolean open = position == openPosition;
        swipeView.setActivated(open);
        View deleteView = holder.getView(R.id.delete);
        if (deleteView != null) {
            deleteView.setVisibility(open ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitEditMode();
                    if (callback != null) {
                        callback.onDeleteItem(getItemViewType(position), position, position);
                    }
                }
            });
        }
        if (parent instanceof AbsListView && parent != swipeList) {
            swipeList = (AbsListView) parent;
            swipeList.setOnTouchListener(new SwipeWatcher());
        }
    }

    /** Watches the list's touches without taking them, and opens or closes a row on a sideways swipe. */
    private class SwipeWatcher implements View.OnTouchListener {
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = event.getX() - downX;
                float minDistance = 48 * v.getResources().getDisplayMetrics().density;
                if (Math.abs(dx) > minDistance && Math.abs(dx) > 2 * Math.abs(event.getY() - downY)) {
                    AbsListView list = (AbsListView) v;
                    int position = list.pointToPosition((int) downX, (int) downY);
                    if (list instanceof android.widget.ListView) {
                        position -= ((android.widget.ListView) list).getHeaderViewsCount();
                    }
                    if (dx < 0 && position >= 0 && position < getCount() && isSwipeable(position)) {
                        openPosition = position;
                        notifyDataSetChanged();
                    } else if (dx > 0) {
                        quitEditMode();
                    }
                }
            }
            return false;
        }
    }
}
