/*
 * Adapts a list of DeviceItem objects to an AdapterView with at most one selected row. getView
 * inflates device_online_item rows, caches their name text and select mark in a ViewHolder, and
 * shows the mark only on the row whose index equals selectedPosition. toggleSelection changes that
 * index and calls notifyDataSetChanged, so the visible rows are bound again with the new mark.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DeviceItem> items;
    /**
     * Index of the single selected row, or -1 for none; it is a position, not an item id, so
     * nothing here adjusts it when the list changes.
     */
    private int selectedPosition = -1;

    public DeviceListAdapter(Context context, List<DeviceItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Tapping the selected row again clears the selection; e.g. with 2 selected,
     * toggleSelection(2) gives -1 and toggleSelection(5) gives 5.
     */
    public void toggleSelection(int position) {
        if (this.selectedPosition == position) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int arg0) {
        return this.items.get(arg0);
    }

    /**
     * The position doubles as the id.
     */
    public long getItemId(int arg0) {
        return (long) arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.device_online_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.device_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceItem item = this.items.get(position);
        holder.nameText.setText(item.getName());
        int i = position;
        // The mark is set on every bind because recycled rows keep their previous visibility.
        if (i == this.selectedPosition) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        ImageView selectImage;

        ViewHolder() {
        }
    }
}
