/*
 * Routes clicks from the cloud password dialog's confirm, forget and cancel views to the matching
 * CloudPwdDialogCallback method, and drops taps that come too fast.
 */
package com.mm.android.direct.cloud.cloudpwd;

import android.view.View;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;

public class CloudPwdClickListener implements View.OnClickListener
{
    private CloudPwdDialogCallback owner;


    public CloudPwdClickListener(CloudPwdDialogCallback context) {
        this.owner = context;
    }




    @Override
    public void onClick(View v) {

        // A press that CommonUtils3.isFastClick flags returns here before any callback runs; view
        // ids with no case below are ignored.
        if (CommonUtils3.isFastClick()){
            return;
        }

        switch (v.getId()) {
            case R.id.pwd_confirm_btn:
                owner.onConfirm();
                break;

            case R.id.cloud_pwd_forget:
                owner.onForget();
                break;

            case R.id.pwd_cancel_btn:
                owner.onCancel();
                break;

        }


    }


}
