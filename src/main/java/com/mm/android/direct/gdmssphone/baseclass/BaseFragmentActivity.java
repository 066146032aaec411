/*
 * Base FragmentActivity with the same progress, toast and keyboard helpers as the plain activity
 * base, but with no showKeyboard or alert helper. onCreate registers the activity with the default
 * EventBus. In onDestroy super runs first and then unregistering, hiding the keyboard and
 * dismissing the progress dialog follow. The int overloads resolve string resources and forward to
 * the String versions, and onStart and onStop write start and stop log lines only when a
 * preference check allows it.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {
    private ProgressDialog progressDialog = null;
    private Toast toast = null;
    private String pageName = null;
    private CommonAlertDialog.Builder dialog = null;

    protected void showProgress(int messageId, boolean isCancel) {
        String msg = getString(messageId);
        showProgress(msg, isCancel);
    }

    protected void showToast(final String msg) {
        // Runs on the UI thread so worker threads may call it; each call inflates toast_layout
        // into a fresh centered Toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(BaseFragmentActivity.this, msg, Toast.LENGTH_SHORT);
                View _view = getLayoutInflater().inflate(R.layout.toast_layout, null);
                TextView text = (TextView) _view.findViewById(R.id.toast_text);
                text.setText(msg);
                toast.setView(_view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    protected void showProgress(String msg, boolean isCancel) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        } else {
            // While a dialog is showing, later calls are ignored, including their message and
            // cancel flag.
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(isCancel);
        progressDialog.show();
    }

    protected void showToast(int messageId) {
        String msg = getString(messageId);
        showToast(msg);
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dropping the reference after a dismiss makes the next showProgress create a new
            // dialog.
            progressDialog = null;
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        // Uses the content root's window token, so it works without a focused view.
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Balanced by the unregister in onDestroy; overriding subclasses must call super to be
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Here super.onDestroy runs before the cleanup steps.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        dismissProgress();
    }

    /**
     * Empty main-thread subscriber that lets EventBus register this class; subclasses override it
     * to receive Event posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event){

    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(PreferenceHelper.isFlurryEnabled(this)) {
            if(Build.VERSION.SDK_INT >= 8) {
                if (pageName == null) {
                    // Computed once, e.g. "page_MainActivity" for a class directly in the app
                    // package, then reused by onStop.
                    pageName = "page_" + getLocalClassName();
                }
                LogHelper.d("flurry", pageName + "-------start", null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(PreferenceHelper.isFlurryEnabled(this)) {
            if(Build.VERSION.SDK_INT >= 8) {
                LogHelper.d("flurry", pageName + "-------stop", null);
            }
        }
    }
}
