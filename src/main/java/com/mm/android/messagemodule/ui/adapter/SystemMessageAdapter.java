/*
 * Binds system messages to list rows: each row's title view gets the message title and its time
 * view gets the message time formatted by DateFormatter, and every position is reported as not
 * enabled.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;

import java.util.List;

public class SystemMessageAdapter extends BaseListAdapter<SystemMessageInfo> {
    public SystemMessageAdapter(int resId, List<SystemMessageInfo> mData, Context context) {
        super(resId, mData, context);
    }

    @Override
    public int getItemLayout(int pos) {
        return R.id.swipe;
    }

    @Override
    public void bindItemView(ItemViewHolder holder, SystemMessageInfo item, final int position, ViewGroup parent) {
        TextView titleTv =  (TextView) holder.getView(R.id.system_msg_title_tv);
        TextView timeTv=  (TextView) holder.getView(R.id.system_msg_time_tv);
        titleTv.setText(item.getTitle());
        // The pattern gives a two-digit year, month and day separated by slashes, then 24-hour
        // hours, minutes and seconds.
        timeTv.setText(DateFormatter.format(item.getTime(), "yy/MM/dd HH:mm:ss"));
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Returns false for every position, unlike VideoMessageAdapter, which returns true.
        return false;
    }
}
