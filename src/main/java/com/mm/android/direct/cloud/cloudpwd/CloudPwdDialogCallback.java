/*
 * These are the actions the cloud password dialog's buttons trigger: confirm, cancel and forget.
 */
package com.mm.android.direct.cloud.cloudpwd;

public interface CloudPwdDialogCallback
{

    void onConfirm();

    void onCancel();

    void onForget();

}
