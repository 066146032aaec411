/*
 * Renders SpinnerItem rows for the spinner screen. In multi-select mode each row gets a checkbox;
 * in single-select mode only the selected row gets a mark. Rows whose item is not selectable
 * become empty views, which hides them. The constructor keeps the list it is given, so the
 * activity's changes to selected flags show after a refresh. saveState and the Bundle constructor
 * write and read the list and mode under "data" and "isMutSelect".
 */
package com.mm.android.direct.commonmodule.commonSpinner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

import java.io.Serializable;
import java.util.List;

public class ItemAdapter extends BaseAdapter {

    private List<SpinnerItem> items;
    private Context context;
    private LayoutInflater inflater;
    private boolean multiSelect;

    public ItemAdapter(Bundle savedInstanceState, Context context) {
        this.context = context;
        items = (List<SpinnerItem>) savedInstanceState.getSerializable("data");
        multiSelect = savedInstanceState.getBoolean("isMutSelect", false);
        inflater = LayoutInflater.from(context);
    }

    public ItemAdapter(List<SpinnerItem> items, boolean multiSelect, Context context) {
        this.context = context;
        this.items = items;
        this.multiSelect = multiSelect;
        inflater = LayoutInflater.from(context);
    }

    public void saveState(Bundle outState) {
        outState.putSerializable("data", (Serializable) items);
        outState.putBoolean("isMutSelect", multiSelect);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, not its position.
        return items.get(position).id;
    }

    /**
     * A view without a tag, such as the empty view of an unselectable row, is not reused, so a
     * fresh row is inflated instead.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItem item = items.get(position);
        if (!item.selectable) {
            return new View(context);
        }
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.device_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The arrow and icon are hidden first because a reused row may still show the previous
        // item's mark.
        holder.arrow.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);

        // The last row has no divider line.
        if (position == getCount()-1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (multiSelect) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setBackgroundResource(R.drawable.common_checkbox);
            if (item.selected) {
                holder.arrow.setSelected(true);
            }else {
                holder.arrow.setSelected(false);
            }
        } else {
            if (item.selected) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.arrow.setBackgroundResource(R.drawable.common_list_choice_n);
            }
        }
        holder.desc.setText(item.label.toString());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView desc;
        ImageView arrow;
        View divider;
    }
}
