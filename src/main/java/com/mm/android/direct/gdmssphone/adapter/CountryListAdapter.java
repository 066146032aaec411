/*
 * Shows a country list from a list of maps, drawing rows whose "value" is "title" as unindented
 * header rows and the rest as indented entries. convert reads "name" and "value" from the row at
 * the given position and shows a check marker on the row whose "name" equals selectedCode. setData
 * swaps the backing list and refreshes.
 */
package com.mm.android.direct.gdmssphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

import java.util.List;
import java.util.Map;

public class CountryListAdapter extends CommonAdapter<Map<String, String>> {

    private Context context;
    /**
     * Starts empty so the equals check in convert works before setSelectedCode is called; passing
     * null there would make that check throw.
     */
    private String selectedCode = "";

    /**
     * Does not refresh the list, so the marker moves only when rows are next bound.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public CountryListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, Map<String, String> entity, int position, ViewGroup viewGroup) {

        RelativeLayout relativeLayout = holder.getView(R.id.country_item_layout);
        TextView tv = holder.getView(R.id.country_name);
        ImageView selectImage = holder.getView(R.id.country_select_image);

        // The row comes from getData() at position, not from entity.
        tv.setText(getData().get(position).get("name"));
        RelativeLayout.LayoutParams linearParams;
        String code = getData().get(position).get("value");
        // section header rows are not selectable and have no indent
        if (code.equals("title")) {
            tv.setEnabled(false);
            relativeLayout.setBackgroundResource(R.drawable.menu_country_list_bg);
            linearParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            linearParams.setMargins(0, 0, 0, 0);
            linearParams.height = CommonUtils3.dipToPx(this.context, 30.0F);
            relativeLayout.setLayoutParams(linearParams);
        } else {
            tv.setEnabled(true);
            relativeLayout.setBackgroundResource(0);
            linearParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            // The left margin of 32 is passed in raw pixels, while both heights go through
            // dipToPx.
            linearParams.setMargins(32, 0, 0, 0);
            linearParams.height = CommonUtils3.dipToPx(this.context, 36.0F);
            relativeLayout.setLayoutParams(linearParams);
        }

        // Compared with the row's "name", not its "value".
        if (selectedCode.equals(getData().get(position).get("name"))) {
            selectImage.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void setData(List<Map<String, String>> items) {
        if (items == null) {
            this.dataList.clear();
        } else {
            this.dataList = items;
        }
        notifyDataSetChanged();
    }

}
