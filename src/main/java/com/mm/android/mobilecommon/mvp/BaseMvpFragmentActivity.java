/*
 * Fragment-activity base for MVP screens whose subclasses supply receiver, listener and presenter
 * hooks. Teardown in onDestroy runs in a fixed order: unregister the receivers, run the base
 * teardown, close the loading dialog, hide the keyboard.
 */
package com.mm.android.mobilecommon.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;

public abstract class BaseMvpFragmentActivity<T extends BasePresenter2> extends BaseFragmentActivity implements MvpView {
    protected abstract void registerBroadcastReceiver();

    protected abstract void unregisterBroadcastReceiver();

    protected abstract void initListener();

    protected abstract void initPresenter();

    private ProgressDialog loadingDialog;

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    public void hideLoading() {
        // Acts only when the dialog exists and is showing; it is then dismissed and the field set
        // to null.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Hooks run right after super.onCreate; the receivers registered here are unregistered
        // in onDestroy.
        super.onCreate(savedInstanceState);
        registerBroadcastReceiver();
        initListener();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered before super.onDestroy runs; the dialog and keyboard are
        // handled after it.
        unregisterBroadcastReceiver();
        super.onDestroy();
        hideLoading();
        hideKeyboard();
    }
}
