/*
 * Shares a device, identified by deviceSN from the launching Intent, with another account. share
 * first runs local checks against the signed-in account and against the existing share users
 * passed in the Intent, then asks for confirmation in a dialog. Only after the user confirms does
 * it show a loading indicator and start a ShareConfigTask. The task reports back through
 * onShareConfigResult, which maps the result code to a message and closes the view on success.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Context;
import android.content.Intent;

import com.cloud.buss.task.ShareConfigTask;
import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.contract.ShareDeviceContract;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.session.AppSession;

import java.util.List;

public class ShareDevicePresenter<T extends ShareDeviceContract.View> extends BasePresenter<T>
        implements ShareConfigTask.OnShareConfigResultListener,ShareDeviceContract.Presenter {

    private String deviceSN;
    /**
     * The current share recipients passed in by the caller. They are used for the limit and
     * duplicate checks and are handed to ShareConfigTask.
     */
    private List<SharedAccountEntity> shareUsers;

    public ShareDevicePresenter(T v) {
        super(v);
    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if(intent!=null){
            deviceSN = intent.getStringExtra("deviceSN");
            shareUsers = (List<SharedAccountEntity>) intent.getSerializableExtra("shareUsers");
        }

    }

    /**
     * Checks run in order and stop at the first failure. Empty input is rejected without a
     * message, then sharing with the signed-in account, then a full list, then an existing
     * recipient. Comparisons lowercase both sides, so "Bob@x" and "bob@x" count as the same
     * account. When shareUsers is null, the limit and duplicate checks are skipped and the account
     * passes.
     */
    private boolean validateShareAccount(String account,Context context) {
        if (account.length() == 0) {
            return false;
        }
        if (account.toLowerCase().equals(AppSession.getAccountProvider().getAccount().toLowerCase())) {
            viewRef.get().showMessage(context.getString(R.string.device_function_add_share_not_to_self));
            return false;
        }
        if (shareUsers == null) {
            return true;
        }
        // Six existing recipients is the cap: with six entries, a seventh is refused before any
        // request is sent.
        if (shareUsers.size() >= 6) {
            viewRef.get().showMessage(context.getString(R.string.device_function_add_share_max));
            return false;
        }
        for (SharedAccountEntity entity : shareUsers) {
            if (entity.getToAccount().toLowerCase().equals(account.toLowerCase())) {
                viewRef.get().showMessage(context.getString(R.string.device_function_add_shared_account));
                return false;
            }
        }
        return true;
    }

    @Override
    public void share(final String account,Context context) {
        if (validateShareAccount(account,context)) {
            new CommonAlertDialog.Builder(context)
                    .setMessage(R.string.device_function_add_share_tips)
                    .setCancelable(false)
                    .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int id) {
                            viewRef.get().showLoading(R.string.common_msg_wait,false);
                            // Runs only after the user confirms. The true flag and shareUsers are
                            // passed to the task, which later calls onShareConfigResult on this
                            // presenter.
                            new ShareConfigTask(true, deviceSN, account, ShareDevicePresenter.this,shareUsers).execute(new Integer[0]);
                        }
                    })
                    .setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                        // Cancelling only closes the dialog; no request is made.
                        @Override
                        public void onClick(CommonAlertDialog dialog, int id) {

                        }
                    }).show();
        }
    }

    @Override
    public void onShareConfigResult(int resultCode) {
        viewRef.get().hideProgress();
        if (resultCode == 20000) {
            viewRef.get().showMessage(R.string.device_function_share_success);
            viewRef.get().close();
        } else if (resultCode == 40207) {
            viewRef.get().showMessage(R.string.device_function_share_user_not_exist);
        } else if (resultCode == 40206) {
            viewRef.get().showMessage(R.string.device_function_share_max);
        } else {
            viewRef.get().showMessage(R.string.device_function_share_error);
            LogHelper.d("blue", "share error reuslt " + resultCode, null);
        }

    }
}
