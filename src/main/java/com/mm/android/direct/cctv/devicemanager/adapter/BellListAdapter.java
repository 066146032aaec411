/*
 * Fills each bell list row from a ConnectBellInfo: the name label shows the bell name, cut to 15
 * characters plus "..." when longer, and a tap on the cancel label goes to the BellCancelListener
 * given at construction.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.bean.ConnectBellInfo;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

public class BellListAdapter extends CommonAdapter<ConnectBellInfo> {

	private BellCancelListener listener;
	public BellListAdapter(Context context, int mLayoutId, BellCancelListener listener) {
		super(context, mLayoutId);
		this.listener = listener;
	}

	@Override
	public void convert(ViewHolder holder, final ConnectBellInfo bellInfo, int postion, ViewGroup parent) {
		TextView bellName = holder.getView(R.id.bell_list_item_name);
		TextView bellCancel = holder.getView(R.id.bell_list_item_cancel);
		String bellNameStr = bellInfo.getBellName();
		try {
			if(!TextUtils.isEmpty(bellNameStr)){
				// Example: a 20-character name shows as its first 15 characters and "...", 18 in
				// all; a name of 15 characters or fewer, an empty name or null is set as it is.
				if(bellNameStr.length()>15){
					bellNameStr = bellNameStr.substring(0,15)+"...";
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// keep the name as it is
		}
		bellName.setText(bellNameStr);
		bellCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(bellInfo);
			}
		});
	}

	public interface BellCancelListener{
		void onCancel(ConnectBellInfo bellInfo);
	}
}
