/*
 * Base for MVP fragments: when the view is created it runs the presenter, view and data hooks.
 * Through viewDestroyed it tracks whether the view is alive, which isViewActive reports. It also
 * reuses one ProgressDialog for loading and forwards toasts to the base fragment. It switches
 * between portrait and sensor orientation, and hides the keyboard and dialog when the view is torn
 * down.
 */
package com.mm.android.mobilecommon.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.mobilecommon.base.BaseFragment;

public abstract class BaseMvpFragment<T extends BasePresenter2> extends BaseFragment implements MvpView {
    /**
     * Set false in onViewCreated and true in onDestroyView; isViewActive returns its negation.
     */
    protected boolean viewDestroyed;
    protected T presenter;

    protected abstract void initViews(View view);

    protected abstract void initPresenter();

    protected abstract void initData();

    private ProgressDialog loadingDialog;

    @Override
    public void showLoading(int resId, boolean cancelable) {
        showMessageDialog(getString(resId), cancelable);
    }

    @Override
    public void showMessageDialog(String message, boolean cancelable) {
        // A call while the dialog is showing returns and keeps the old message. After hideLoading,
        // the next call makes a new dialog on the current activity.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        } else if (loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    protected void setLandscape(boolean landscape) {
        // true lets the sensor pick any orientation, false locks portrait. The fragment must be
        // attached, as getActivity() is dereferenced.
        if (landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void showToastResId(int resId) {
        showToastResource(resId);
    }

    @Override
    public void showToast(String message) {
        showToastText(message);
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public boolean isViewActive() {
        return !this.viewDestroyed;
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here isViewActive reports false. hideKeyboard goes through getActivity(), so the
        // fragment must still be attached at this point.
        this.viewDestroyed = true;
        hideKeyboard();
        hideLoading();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on each new view, since a fragment can get a view again after onDestroyView.
        this.viewDestroyed = false;
        // Hooks run in this order: initPresenter, initViews with the new view, then
        // initData.
        initPresenter();
        initViews(view);
        initData();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }
}
