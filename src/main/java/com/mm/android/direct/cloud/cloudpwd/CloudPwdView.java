/*
 * These are the screen operations the verification-code flow drives: waiting, countdown,
 * navigation and messages.
 */
package com.mm.android.direct.cloud.cloudpwd;

public interface CloudPwdView
{
    void hideWaiting();

    void startCountDown(int second);

    void goToConfirmPwd();

    void showMessage(int resId);




}
