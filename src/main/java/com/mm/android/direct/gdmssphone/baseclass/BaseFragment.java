/*
 * Base support-library Fragment that offers the same progress, toast and keyboard helpers as the
 * activity bases, reaching the host through getActivity(), plus a Handler message helper and an
 * abstract handleHostMessage hook each subclass must implement. onAttach keeps the host as
 * callback when it implements ActivityCallback, onCreate registers with the default EventBus and
 * onDestroy unregisters. The keyboard is hidden on pause, stop, view destruction and destruction,
 * and the progress dialog is dismissed in the last two. Start and stop log lines are written only
 * when the preference check allows it.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    public interface Token {
    };

    // Activity借口回调
    public ActivityCallback callback;

    private static Token token;
    private ProgressDialog progressDialog = null;
    private Toast toast = null;
    private String pageName = null;
    private CommonAlertDialog.Builder dialog = null;

    /**
     * 发生消息
     */
    protected void sendMessage(Handler handler, int what, Bundle bundle) {
        // A null handler drops the message silently; otherwise a Message is obtained from the
        // handler, given the what code and the bundle as data, and queued.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * handler
     */
    public abstract void handleHostMessage(Message message);

    protected void showProgress(String msg, boolean isCancel) {
        if (progressDialog == null) {
            // The dialog is built with the host activity as context, so this must be called while
            // the fragment is attached.
            progressDialog = new ProgressDialog(getActivity());
        } else {
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(isCancel);
        progressDialog.show();
    }

    protected void showProgress(int messageId, boolean isCancel) {
        String msg = getString(messageId);
        showProgress(msg, isCancel);
    }

    protected void showToast(final String msg) {
        // Once detached getActivity() is null, so the call returns without showing anything.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                View _view = getActivity().getLayoutInflater().inflate(R.layout.toast_layout, null);
                TextView text = (TextView) _view.findViewById(R.id.toast_text);
                text.setText(msg);
                toast.setView(_view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * true 时随传感器旋转，否则固定竖屏
     */
    protected void setLandscape(boolean isLandscape) {
        getActivity().setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ActivityCallback leaves callback unset.
        if (activity instanceof ActivityCallback) {
            callback = (ActivityCallback) activity;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        hideKeyboard();
        dismissProgress();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The view can be destroyed while the fragment instance is kept, so the keyboard and
        // progress dialog are also cleaned up here, not only in onDestroy.
        hideKeyboard();
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgress build a new dialog for the
            // current activity.
            progressDialog = null;
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getActivity().getCurrentFocus() != null) {
            // The token comes from the activity's content root, so hiding works even when no view
            // holds focus.
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Empty main-thread subscriber that satisfies EventBus registration; subclasses override it to
     * handle posted Event objects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event){

    }

    protected void showToast(int messageId) {
        // Resource ids go through showToastResource, which resolves the text and does nothing once
        // the fragment is detached.
        showToastResource(messageId);
    }

    protected void showToastResource(int messageId) {
        if (getActivity() == null) return;
        String msg = getActivity().getString(messageId);
        showToast(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(PreferenceHelper.isFlurryEnabled(getActivity())) {
            if(Build.VERSION.SDK_INT >= 8) {
                if (pageName == null) {
                    // Uses the simple class name, e.g. a fragment class LiveFragment gives
                    // "page_LiveFragment", cached for the stop line.
                    pageName = "page_" + this.getClass().getSimpleName();
                }
                LogHelper.d("flurry", pageName + "-------start", null);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(PreferenceHelper.isFlurryEnabled(getActivity())) {
            if(Build.VERSION.SDK_INT >= 8) {
                LogHelper.d("flurry", pageName + "-------stop", null);
            }
        }
        // The keyboard is hidden again on stop, after the stop log line.
        hideKeyboard();
    }
}
