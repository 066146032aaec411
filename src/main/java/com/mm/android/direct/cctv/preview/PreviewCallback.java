package com.mm.android.direct.cctv.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceGroup;

import java.util.List;

/**
 * The favourite groups listed in the preview: mode 0 is the portrait popup, mode 1 the landscape
 * menu. Rows show each group's name; the list is the caller's, refilled in place.
 */
public class PreviewCallback extends BaseAdapter {
    private final Context context;
    private final List<DeviceGroup> groups;
    private final int mode;
    private View.OnClickListener listener;
    private int loginState;

    public PreviewCallback(Context context, List<DeviceGroup> groups, int mode) {
        this.context = context;
        this.groups = groups;
        this.mode = mode;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setLoginInfo(int loginState) {
        this.loginState = loginState;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public DeviceGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.device_item, null);
        }
        ((TextView) convertView.findViewById(R.id.device_item_desc)).setText(getItem(position).getName());
        // The landscape menu has no arrow; the popup's arrow adds the channel like a row tap.
        View arrow = convertView.findViewById(R.id.device_arrow);
        arrow.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.device_icon).setVisibility(View.GONE);
        return convertView;
    }
}
