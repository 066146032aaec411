/*
 * Binds each favorite group to a list row that shows its name with a forward arrow and a divider.
 */
package com.mm.android.direct.cctv.favorite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;
import com.mm.device.DeviceGroup;

public class GroupAdapter extends CommonAdapter<DeviceGroup> {

    protected Context context;

    public GroupAdapter(Context context,int layoutId){
        super(context,layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder viewHolder, DeviceGroup entity, int position, ViewGroup activityView) {
        ImageView groupImg = (ImageView)viewHolder.getView(R.id.device_icon);
        TextView textView = (TextView) viewHolder.getView(R.id.device_item_desc);
        ImageView foward = (ImageView) viewHolder.getView(R.id.device_arrow);
        View view = viewHolder.getView(R.id.line);
        // The group icon is given a background but then hidden, so the row shows only the name,
        // the arrow and the divider.
        groupImg.setBackgroundResource(R.drawable.favorite_body_group);
        foward.setBackgroundResource(R.drawable.common_body_next_n);
        groupImg.setVisibility(View.GONE);
        foward.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // The name is read from the adapter data at this position, not from the entity argument.
        textView.setText(getData().get(position).getName());

    }
}
