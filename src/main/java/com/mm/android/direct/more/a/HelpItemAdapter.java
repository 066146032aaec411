/*
 * Binds each HelpItem to a list row. The row shows the id text, the title looked up from its
 * string resource in white, a hidden icon and a visible arrow. Every row gets the same background,
 * and only the last row hides its divider line.
 */
package com.mm.android.direct.more.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.more.c.HelpItem;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

public class HelpItemAdapter extends CommonAdapter<HelpItem> {
    private Context context;

    public HelpItemAdapter(Context context, int layoutId) {
        super(context,layoutId);
        this.context = context;
    }


    @Override
    public void convert(ViewHolder viewHolder, HelpItem item, int index, ViewGroup parent) {
        TextView deviceId = (TextView) viewHolder.getView(R.id.device_item_id);
        TextView deviceDesc = (TextView) viewHolder.getView(R.id.device_item_desc);
        ImageView deviceIcon = (ImageView) viewHolder.getView(R.id.device_icon);
        ImageView deviceArry = (ImageView) viewHolder.getView(R.id.device_arrow);
        View line = viewHolder.getView(R.id.line);
        // The background and the visibilities below are set on every bind, so a row's look depends
        // only on its own index.
        viewHolder.getConvertView().setBackgroundResource(R.color.colour_title_background_n);
        // The int -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        deviceDesc.setTextColor(-1);
        // The index is compared with the adapter's count. For example, with 5 items only index 4
        // loses its divider.
        if (index == getCount() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        int resId = item.getTitleResId();
        // getString throws if the id is 0, for example when HelpItemsProvider could not resolve a
        // title name.
        String desc = context.getString(resId);
        deviceId.setText(item.getId());
        deviceDesc.setText(desc);
        deviceIcon.setVisibility(View.GONE);
        deviceArry.setVisibility(View.VISIBLE);

    }
}
