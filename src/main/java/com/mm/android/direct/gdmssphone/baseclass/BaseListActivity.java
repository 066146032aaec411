/*
 * Base ListActivity with the progress, toast and keyboard helpers of the other bases and start and
 * stop log lines, but without EventBus registration or an alert helper. showProgress with a
 * resource id resolves the text and forwards to the String version, which keeps at most one dialog
 * and ignores calls while it is showing. onDestroy calls super first, then hides the keyboard and
 * dismisses the progress dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.qseeplus.R;

public class BaseListActivity extends ListActivity {
    private ProgressDialog progressDialog = null;
    private Toast toast = null;
    private String pageName = null;

    protected void dismissProgress(){
        // Only a showing dialog is dismissed and forgotten; a hidden one stays for reuse by
        // showProgress.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showProgress(int message, boolean isCancel) {
        String msg = getString(message);
        showProgress(msg, isCancel);
    }

    protected void showToast(final String msg){
                // Posted to the UI thread so background code can call it; each call builds a
                // centered Toast from toast_layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(BaseListActivity.this, msg, Toast.LENGTH_SHORT);
                        View _view = getLayoutInflater().inflate(R.layout.toast_layout, null);
                        TextView text = (TextView) _view.findViewById(R.id.toast_text);
                        text.setText(msg);
                        toast.setView(_view);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
    }

    protected void showProgress(String msg, boolean isCancel){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }else {
            // An already showing dialog wins: the new message and cancel flag are dropped.
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(isCancel);
        progressDialog.show();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        // The content root supplies the window token, so hiding works even when no view has focus.
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        dismissProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(PreferenceHelper.isFlurryEnabled(this)) {
            if(Build.VERSION.SDK_INT >= 8) {
                if (pageName == null) {
                    // Built once from the class name relative to the app package and cached for
                    // the stop line.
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
                LogHelper.d("flurry", pageName + "-------stop", null);
            }
        }
    }
}
