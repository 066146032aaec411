/*
 * Shows ring tones as a single-choice list: each row's check mark follows RingsInfo.isChecked, and
 * tapping a row makes it the checked item.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.bean.RingsInfo;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

public class RingsAdapter extends CommonAdapter<RingsInfo> {

	public RingsAdapter(Context context, int mLayoutId) {
		super(context, mLayoutId);
	}

	@Override
	public void convert(ViewHolder holder,
			final RingsInfo rings, int postion, ViewGroup parent) {

		RelativeLayout mRlRings = holder.getView(R.id.rings_list_rl);
		TextView mTvRingsName = holder.getView(R.id.rings_name_tv);
		ImageView mIvChecked = holder.getView(R.id.rings_checked_iv);
		mTvRingsName.setText(rings.getRingsName());
		mIvChecked.setVisibility(rings.isChecked()? View.VISIBLE : View.INVISIBLE);
		mRlRings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(RingsInfo data : getData()){
					// Items are matched by index, not by object: tapping the ring with index 3
					// checks every item whose index is 3 and clears the rest, so items sharing an
					// index would all stay checked.
					data.setChecked(data.getIndex() == rings.getIndex());
				}
				notifyDataSetChanged();
			}
		});
	}
}
