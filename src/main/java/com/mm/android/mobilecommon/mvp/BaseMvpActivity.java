/*
 * Base for MVP screens built on the app's activity class: it runs the subclass hooks during
 * onCreate and acts as the view a presenter drives. That view can show a loading dialog, a
 * centered custom toast and the soft keyboard. One ProgressDialog is reused between shows and
 * dropped on hide. The keyboard is hidden on pause and again on destroy, where the dialog is also
 * closed.
 */
package com.mm.android.mobilecommon.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.mobilecommon.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public abstract class BaseMvpActivity<T extends BasePresenter2> extends BaseActivity implements MvpView {
    protected T presenter;
    private ProgressDialog progressDialog;
    /**
     * The last toast built; each showToast replaces it.
     */
    private Toast toast;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initPresenter();

    @Override
    public void showLoading(int resId, boolean cancelable) {
        this.showLoadingMessage(getString(resId), cancelable);
    }

    /**
     * While the dialog is showing, a second call returns at once and keeps the first message and
     * cancel setting. After hideLoading nulls the field, the next call builds a new dialog.
     */
    public void showLoadingMessage(String message, boolean cancelable) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        } else if (this.progressDialog.isShowing()) {
            return;
        }

        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.show();
    }

    @Override
    public void showToastResId(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(final String message) {
        // runOnUiThread lets callers on any thread use this method, since the toast and its
        // inflated view are built on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(getViewContext(), message, Toast.LENGTH_SHORT);
                // The custom layout replaces the default toast view, and its R.id.toast_text view
                // receives the message.
                View toastRoot = getLayoutInflater().inflate(R.layout.toast_layout, null);
                TextView toastText = (TextView) toastRoot.findViewById(R.id.toast_text);
                toastText.setText(message);
                toast.setView(toastRoot);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public boolean isViewActive() {
        return false;
    }

    @Override
    public void hideLoading() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initPresenter runs last, so presenter is still null inside initView,
        // initData and initListener.
        initView();
        initData();
        initListener();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        this.hideKeyboard();
        hideKeyboard();
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }


    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || this.getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || this.getCurrentFocus() != null) {
            // Hides through the window token of the content view, which works whichever view has
            // focus.
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }
}
