/*
 * A FragmentActivity base that, from onCreate to onDestroy, registers with ActivityStack and
 * EventBus and tracks the BaseFragment and BaseDialogFragment instances attached to it. It owns a
 * broadcast receiver when createIntentFilter supplies actions. It wraps starting activities and
 * finish with slide transitions, offers centered toasts and two progress dialogs, and hides the
 * keyboard on pause and destroy. When the preference allows it, page start and stop are logged in
 * onStart and onStop.
 */
package com.mm.android.mobilecommon.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.Event;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {

    protected Context context;
    private long lastClickTime = 0;
    private ProgressDialog progressDialog;
    private Toast toast;

    private boolean detached = false;

    /**
     * Filled and emptied by the fragments' own onAttach and onDetach through addFragment and
     * removeFragment.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private List<BaseDialogFragment> dialogFragments = new ArrayList<>();

    /**
     * Set in onDestroy and read through isActivityDestroyed.
     */
    private boolean destroyed = false;

    /**
     * A second progress dialog that shows a text message. It is separate from progressDialog,
     * which shows a layout resource, and is created on demand and dropped after dismissal.
     */
    private ProgressDialog progress = null;
    private String pageName = null;

    private BroadcastReceiver receiver = null;

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = createIntentFilter();

        // With no filter or no actions, no receiver is registered and receiver stays null.
        if (intentFilter == null || intentFilter.countActions() <= 0) {
            return;
        }

        receiver = new ActivityReceiver();
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseFragmentActivity.this.onReceiveBroadcast(context, intent);
        }
    }

    protected void onReceiveBroadcast(Context context, Intent intent) {
    }

    /**
     * Uses the super implementation with the forward slide animation. The overridden
     * startActivityForResult below adds no animation.
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    /**
     * Synchronized and checked for duplicates, so attaching the same dialog twice keeps one entry.
     */
    protected synchronized void addDialogFragment(BaseDialogFragment df) {
        if (dialogFragments.contains(df)) {
            return;
        }
        dialogFragments.add(df);
    }

    protected synchronized void addFragment(BaseFragment fragment) {
        if (fragments.contains(fragment)) {
            return;
        }
        fragments.add(fragment);
    }


    protected void showToastText(String msg) {

        // Uses the context field, so it only works after onCreate has set it.
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        View layout = getLayoutInflater().inflate(R.layout.toast_layout, null);
        ((TextView) layout.findViewById(R.id.toast_text)).setText(msg);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    protected IntentFilter createIntentFilter() {
        return null;
    }

    protected synchronized void removeDialogFragment(BaseDialogFragment df) {
        // Removing an instance that is not in the list does nothing.
        if (dialogFragments.contains(df)) {
            dialogFragments.remove(df);
        }
    }

    protected synchronized void removeFragment(BaseFragment fragment) {
        if (fragments.contains(fragment)) {
            fragments.remove(fragment);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgressView(int resId) {
        // Does nothing before onCreate or while the dialog is showing. The content is set after
        // show, because showing installs the dialog's own layout first.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(resId);
        }
    }

    protected void showToastResource(int resId) {
        String msg = "";
        try {
            // A missing resource is logged and an empty toast is shown, unlike showProgress(int)
            // and showToast(int), which let getString throw.
            msg = getString(resId);
        } catch (Resources.NotFoundException e) {
            AppLogger.log("toast", "resource id not found!!!");
        }
        showToastText(msg);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the backward slide when leaving, mirroring the forward slide used when starting
        // activities.
        overridePendingTransition(R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a field so helpers like showToastText and the progress dialog can use it.
        context = this;

        // Touching outside does not close this dialog, but the back key still can.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        registerBroadcastReceiver();
        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);

        // Removes the window background drawable, so layouts must paint their own background.
        getWindow().setBackgroundDrawable(null);
        // Needs at least one Subscribe method; the two onMessageEvent overloads provide them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the cleanup below, so isActivityDestroyed already reports true during it.
        destroyed = true;
        unregisterBroadcastReceiver();
        dismissProgressDialog();
        ActivityStack.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        dismissProgress();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * 进入
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Plays the forward slide after each launch.
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }

    /**
     * getString throws Resources.NotFoundException for an unknown id.
     */
    protected void showProgress(int messageId, boolean isCancel) {
        String msg = getString(messageId);
        showProgress(msg, isCancel);
    }

    public void showToast(final String msg) {
        // Posted to the UI thread, so callers on background threads can use it. Each call builds a
        // new centered toast with the custom layout.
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
        // Created on first use. While it is showing, new calls are ignored and keep the first
        // message and cancel setting.
        if (progress == null) {
            progress = new ProgressDialog(this);
        } else {
            if (progress.isShowing()) {
                return;
            }
        }
        progress.setMessage(msg);
        progress.setCancelable(isCancel);
        progress.show();
    }

    protected void showToast(int messageId) {
        String msg = getString(messageId);
        showToast(msg);
    }

    protected void dismissProgress() {
        // Dropped only if it was showing, so the next showProgress creates a new dialog.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the root content view's window token, whenever the input
        // method is active or a view has focus.
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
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
                // pageName is built once from the local class name, for example "page_" plus the
                // activity's class name, and is reused by onStop.
                if (pageName == null) {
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

