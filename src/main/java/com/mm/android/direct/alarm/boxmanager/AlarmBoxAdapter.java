/*
 * Shows a selectable list of devices: the list DeviceDao2 returns for type 2 is wrapped once into
 * DeviceItem rows, each with a selection flag that starts false. Callers flip flags with
 * toggleItem or selectAll, which both refresh the view. They read the flags back with
 * isAllSelected or getSelectedPositions, whose indexes match list positions. getView draws each
 * row's device name and shows selection through the icon's selected state.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmBoxAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView label;
        ImageView icon;
        View divider;
    }
    private Context context;
    /**
     * Built by the field initializer, so the list is a snapshot taken when the adapter is created;
     * devices stored later do not appear until a new adapter is made.
     */
    private List<DeviceItem> items = buildItems(DeviceDao2.getInstance().getDevicesByType(2));

    public AlarmBoxAdapter(Context context) {
        this.context = context;
    }
    
    private List<DeviceItem> buildItems(List<DeviceInfo> in) {
        List<DeviceItem> out = new ArrayList<DeviceItem>();
        for (int i = 0; i < in.size(); i++) {
            DeviceItem item = new DeviceItem();
            item.setDevice(in.get(i));
            item.setSelected(false);
            out.add(item);
        }
        return out;
    }
    
    /**
     * index must be a valid row position, or List.get throws; notifyDataSetChanged makes the list
     * redraw the icon.
     */
    public void toggleItem(int index) {
        items.get(index).setSelected(!items.get(index).isSelected());
        notifyDataSetChanged();
    }
    
    public void selectAll(boolean selected) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(selected);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Returns true for an empty list, because the loop finds no unselected row.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected() == false) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Positions come out in ascending order: with rows 1 and 3 of four selected, the result is [1,
     * 3].
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            DeviceItem item = items.get(i);
            if (item.isSelected()) {
                out.add(i);
            }
        }
        return out;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View reusableView, ViewGroup container) {
        View mainView;
        ViewHolder holder;
        if (reusableView == null) {
            holder = new ViewHolder();
            // Only a fresh row is inflated and its child views looked up; recycled rows reuse the
            // ViewHolder kept in the view's tag.
            mainView = LayoutInflater.from(context).inflate(R.layout.door_device_manager_card_item, null);
            holder.label = (TextView) mainView.findViewById(R.id.door_device_manager_item_text);
            holder.icon = (ImageView) mainView.findViewById(R.id.door_device_manager_item_icon);
            holder.divider = mainView.findViewById(R.id.line);
            mainView.setTag(holder);
        } else {
            holder = (ViewHolder) reusableView.getTag();
            mainView = reusableView;
        }
        holder.label.setText(items.get(i).getDevice().getName());
        // The last row hides its divider; other rows must set it visible again because a recycled
        // view may come from the last position.
        if (i == (getCount() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (items.get(i).isSelected()) {
            holder.icon.setSelected(true);    
        } else {
            holder.icon.setSelected(false);
        }
        return mainView;
    }
}
