/*
 * Lists SharedAccountEntity rows, showing each target account from getToAccount and passing a tap
 * on the row's cancel label to the ShareAccountCancelListener given at construction.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.base.adapter.ViewHolder;

public class ShareAccountAdapter extends CommonAdapter<SharedAccountEntity> {

	private ShareAccountCancelListener listener;
	public ShareAccountAdapter(Context context, int mLayoutId, ShareAccountCancelListener listener) {
		super(context, mLayoutId);
		this.listener = listener;
	}

	@Override
	public void convert(ViewHolder holder, final SharedAccountEntity accountEntity, int postion, ViewGroup parent) {

		TextView toAccount = holder.getView(R.id.share_list_item_to_account);
		TextView shareCancel = holder.getView(R.id.share_list_item_cancel);
		toAccount.setText(accountEntity.getToAccount());
		shareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity captured when this row was bound is passed, so the listener learns
				// which account to cancel; the adapter itself does not remove the row.
				listener.onCancel(accountEntity);
			}
		});

	}

	public interface ShareAccountCancelListener{
		void onCancel(SharedAccountEntity accountEntity);
	}
}
