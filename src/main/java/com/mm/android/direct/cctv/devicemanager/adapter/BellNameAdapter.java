/*
 * Binds each String in the adapter's data to one row by setting it as the text of the
 * bell_item_name label; rows get no click handling here.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

public class BellNameAdapter extends CommonAdapter<String> {

	public BellNameAdapter(Context context, int mLayoutId) {
		super(context, mLayoutId);
	}

	@Override
	public void convert(ViewHolder holder,
			String dataBean, int postion, ViewGroup parent) {


		TextView listName = holder.getView(R.id.bell_item_name);
		listName.setText(dataBean);
	}
}
