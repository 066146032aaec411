/*
 * Binds system messages to list rows like SystemMessageAdapter, except that a message with no
 * title shows its content in the title view instead; the time uses the same pattern and every
 * position is reported as not enabled.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.holder.ItemViewHolder;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;

import java.util.List;

public class SystemMessageTitleAdapter extends BaseListAdapter<SystemMessageInfo> {
    public SystemMessageTitleAdapter(int resId, List<SystemMessageInfo> mData, Context context) {
        super(resId, mData, context);
    }

    @Override
    public int getItemLayout(int pos) {
        return R.id.swipe;
    }

    @Override
    public void bindItemView(ItemViewHolder holder, SystemMessageInfo info, final int position, ViewGroup parent) {
        // The title and content are read from getItem(position), while the time on the last line
        // of this method is read from the info argument.
        SystemMessageInfo item = getItem(position);
        TextView titleTv =  (TextView) holder.getView(R.id.system_msg_title_tv);
        TextView timeTv=  (TextView) holder.getView(R.id.system_msg_time_tv);
        String title = item.getTitle();
        // TextUtils.isEmpty is true for both null and an empty string, so either one falls back to
        // the content.
        titleTv.setText(TextUtils.isEmpty(title) ? item.getContent() : title);
        timeTv.setText(DateFormatter.format(info.getTime(), "yy/MM/dd HH:mm:ss"));
    }

    @Override
    public boolean isItemEnabled(int position) {
        return false;
    }
}
