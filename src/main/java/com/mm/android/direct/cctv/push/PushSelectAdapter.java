/*
 * Backs a list view with ChannelAlarmItem groups. Each row reuses the device_item layout with its
 * icon and divider line hidden, shows the group name, and puts the names of the group's selected
 * children in the state text, joined by two spaces. The second constructor rebuilds the list from
 * a Bundle so a screen can restore it.
 */
package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;

/**
 * Lists alarm type groups with the names of their selected children, as the push config list
 * does.
 */
public class PushSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ChannelAlarmItem> items;

    public PushSelectAdapter(Context context, ArrayList<ChannelAlarmItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Restores the items saved under "data".
     */
    public PushSelectAdapter(Bundle savedInstanceState, Context context) {
        // getSerializable returns null if "data" was never saved; getCount then reports 0 instead
        // of failing.
        this(context, (ArrayList<ChannelAlarmItem>) savedInstanceState.getSerializable("data"));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the visibility and text its last binding set, so every field is
        // written again below, not only when the view is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_item, null);
        }
        ChannelAlarmItem item = items.get(position);
        convertView.findViewById(R.id.device_icon).setVisibility(View.GONE);
        convertView.findViewById(R.id.line).setVisibility(View.GONE);
        ((ImageView) convertView.findViewById(R.id.device_arrow)).setImageResource(R.drawable.devicemanager_arrow_select);
        ((TextView) convertView.findViewById(R.id.device_item_desc)).setText(item.getName());
        // Example: children A (selected), B (not selected) and C (selected) give "A  C". With no
        // child selected, the state text is empty but still visible.
        StringBuilder selected = new StringBuilder();
        for (ChannelAlarmItem child : item.getChildren()) {
            if (child.isSelected()) {
                if (selected.length() > 0) {
                    selected.append("  ");
                }
                selected.append(child.getName());
            }
        }
        TextView stateView = (TextView) convertView.findViewById(R.id.device_state);
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(selected.toString());
        return convertView;
    }
}
