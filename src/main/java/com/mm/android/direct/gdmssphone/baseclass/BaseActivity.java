/*
 * Base Activity that gives subclasses shared helpers for one reusable progress dialog, a
 * one-button alert, a centered custom-layout toast and showing or hiding the soft keyboard, plus
 * common lifecycle wiring. onCreate registers the activity with the default EventBus and adds it
 * to the application's activity list. onDestroy unregisters it, hides the keyboard and dismisses
 * any progress dialog before calling super. The int overloads turn string resource ids into text
 * and forward to the String versions, which hold the real logic. onStart and onStop write paired
 * start and stop debug log lines under a page name, only when a preference check allows it.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends Activity {
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so at most one
     * progress dialog belongs to the activity at a time.
     */
    private ProgressDialog progressDialog = null;
    private Toast toast = null;
    private String pageName = null;
    private CommonAlertDialog.Builder dialog = null;

    protected void showProgress(int messageId, boolean isCancel) {
        String msg = getString(messageId);
        showProgress(msg, isCancel);
    }

    protected void showDialog(String message, String ok) {
        // A new builder is made on every call and the dialog cannot be cancelled from outside, so
        // the user must press the confirm button, whose listener adds no action of its own.
        dialog = new CommonAlertDialog.Builder(this);
        dialog.setCancelable3(false);
        dialog.setMessage(message);
        dialog.setConfirmButton(ok, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {

            }
        }).show();
    }


    protected void showProgress(String msg, boolean isCancel) {
        // If a dialog is already showing, the call returns early and the new message and cancel
        // flag are ignored; an existing dialog that is not showing is reused with the new
        // settings.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        } else {
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(isCancel);
        progressDialog.show();
    }


    protected void onSpeedChanged(int message) {
        String msg = getString(message);
        showToast(msg);
    }

    protected void showDialog(int messageId, int okId) {
        String msg = getString(messageId);
        String ok = getString(okId);
        showDialog(msg, ok);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference only after a real dismiss means the next showProgress builds
            // a fresh dialog.
            progressDialog = null;
        }
    }



    protected void showToast(final String msg) {
        // Posting to the UI thread lets background threads call this; each call builds a new Toast
        // that shows the toast_layout view with the text, centered on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                View _view = getLayoutInflater().inflate(R.layout.toast_layout, null);
                TextView text = (TextView) _view.findViewById(R.id.toast_text);
                text.setText(msg);
                toast.setView(_view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        // The window token is taken from the content root rather than the focused view, so hiding
        // works even when nothing holds focus.
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is balanced by the unregister in onDestroy; subclasses that override
        // onCreate must call super to be registered.
        EventBus.getDefault().register(this);
        ((MyApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        dismissProgress();
        super.onDestroy();
    }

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
                // The page name is built once and cached, e.g. an activity class LoginActivity
                // directly in the app package gives "page_LoginActivity".
                if (pageName == null) {
                    pageName = "page_" + this.getLocalClassName();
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
                // Reuses the name cached by onStart so the start and stop lines match.
                LogHelper.d("flurry", pageName + "-------stop", null);
            }
        }
    }
}
