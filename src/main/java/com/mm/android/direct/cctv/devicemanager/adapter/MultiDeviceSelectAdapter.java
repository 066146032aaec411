/*
 * Shows devices as a multi-select list: tapping a row toggles its device in or out of
 * selectedDevices, and every row draws its check mark from that list, matching devices by serial
 * number rather than by object.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MultiDeviceSelectAdapter extends CommonAdapter<DeviceEntity> {

	private List<DeviceEntity> selectedDevices = new ArrayList<>();

	public MultiDeviceSelectAdapter(Context context, int mLayoutId) {
		super(context, mLayoutId);
	}

	/**
	 * Returns the list itself, so callers see later taps and any change they make to it alters the
	 * selection.
	 */
	public List<DeviceEntity> getSelectedDevices() {
		return selectedDevices;
	}

	@Override
	public void convert(ViewHolder holder,
			final DeviceEntity dataBean, int postion, ViewGroup parent) {

		RelativeLayout mRlRings = holder.getView(R.id.rings_list_rl);
		TextView mTvDevName = holder.getView(R.id.rings_name_tv);
		ImageView mIvChecked = holder.getView(R.id.rings_checked_iv);
		mTvDevName.setText(dataBean.getDeviceName());

		// Cleared first because rows are reused; without it a recycled row could keep the mark of
		// the device it showed before.
		mIvChecked.setSelected(false);
		if (selectedDevices.size() > 0) {
            for (DeviceEntity selectedDevice : selectedDevices) {
                if (selectedDevice.getSN().equals(dataBean.getSN())) {
                    mIvChecked.setSelected(true);
                    break;
                } else {
                    mIvChecked.setSelected(false);
                }
            }
        }

        mIvChecked.setVisibility(mIvChecked.isSelected() ? View.VISIBLE : View.INVISIBLE);

		final ImageView checkedView = mIvChecked;
		mRlRings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedDevices.size() > 0) {
					boolean haseState = false;
					for (DeviceEntity device : selectedDevices) {
						if (device.getSN().equals(dataBean.getSN())) {
							haseState = true;
							checkedView.setSelected(false);
							// The loop breaks right after removing, so the for-each does not go on
							// over the changed list.
							selectedDevices.remove(device);
							break;
						}
					}
					if (!haseState) {
						checkedView.setSelected(true);
						selectedDevices.add(dataBean);
					}
				} else {
					checkedView.setSelected(true);
					selectedDevices.add(dataBean);
				}
				// Redraws all rows so each check mark is set again from the updated list.
				notifyDataSetChanged();
			}
		});
	}
}
