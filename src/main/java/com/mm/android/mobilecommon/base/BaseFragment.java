/*
 * A support Fragment base that registers with a hosting BaseFragmentActivity and with EventBus for
 * its lifetime. It registers a broadcast receiver on the activity when createIntentFilter supplies
 * actions, and forwards broadcasts to onReceiveBroadcast. It offers centered custom-layout toasts,
 * a progress dialog built in onCreate whose content is a layout resource, and a lazily built
 * message dialog. onDestroy undoes the receiver, dialogs and EventBus registration, and onDetach
 * clears the child fragment manager by reflection.
 */
package com.mm.android.mobilecommon.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.AppLogger;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    private static String TAG = "BaseFragment";

    private ProgressDialog progressDialog;
    private ProgressDialog messageDialog;
    private Toast toast;

    private BroadcastReceiver receiver = null;

    /**
     * The progress dialog is only touched while the activity exists and is not finishing, and
     * after onCreate has built the dialog.
     */
    private boolean isProgressDialogReady() {
        return getActivity() != null && !getActivity().isFinishing() && progressDialog != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            activity.addFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the activity, so getActivity must be non-null here;
        // subclasses choose the actions through createIntentFilter.
        registerBroadcastReceiver();

        // Built with the activity and a custom style. Touching outside does not close it, but the
        // back key still can, because it stays cancelable.
        progressDialog = new ProgressDialog(getActivity(), R.style.mobile_common_custom_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        EventBus.getDefault().register(this);
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = createIntentFilter();
        // No receiver is created for a null filter or one without actions, and receiver then stays
        // null so unregistering is skipped.
        if (intentFilter == null || intentFilter.countActions() <= 0) {
            return;
        }

        receiver = new FragmentReceiver();

        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        // Only a receiver this fragment registered is unregistered, which avoids the
        // IllegalArgumentException for an unknown receiver.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    private class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards to the overridable hook so subclasses never deal with the receiver object.
            BaseFragment.this.onReceiveBroadcast(context, intent);
        }
    }

    protected void onReceiveBroadcast(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
        // Only a showing dialog is dismissed; the message dialog is also dismissed and released.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dismissMessageDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            activity.removeFragment(this);
        }
        super.onDetach();

        try {
            // After detach, the support Fragment's private mChildFragmentManager field is set to
            // null through reflection. If that field does not exist or cannot be set, detach fails
            // with a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected void showToastText(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A new Toast is built on each call with the toast_layout view and centered on screen, so
        // rapid calls queue several toasts.
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout, null);
        ((TextView) layout.findViewById(R.id.toast_text)).setText(msg);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showMessageDialog(String message, boolean canCancel) {
        // The message dialog is created on first use. While it is showing, later calls are
        // ignored, so the first message and cancel setting remain.
        if (messageDialog == null) {
            messageDialog = new ProgressDialog(getActivity());
        } else if (messageDialog.isShowing()) {
            return;
        }
        messageDialog.setMessage(message);
        messageDialog.setCancelable(canCancel);
        messageDialog.show();
    }


    protected void showToastResource(int resId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String msg = "";
        try {
            msg = getActivity().getString(resId);
        } catch (Resources.NotFoundException e) {
            AppLogger.log("toast", "resource id not found!!!");
        }
        showToastText(msg);
    }

    /**
     * The content is set after show because the dialog installs its own layout when first shown,
     * which would replace a view set earlier. A call while the dialog is already showing does
     * nothing.
     */
    protected void showProgressView(int resId) {
        if (isProgressDialogReady() && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(resId);
        }
    }

    protected void dismissProgressDialog() {
        if (isProgressDialogReady() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void dismissMessageDialog() {
        // The reference is dropped only when the dialog was showing, so the next showMessageDialog
        // builds a new dialog.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    protected void cancelProgressDialog() {
        // cancel, unlike dismiss, also fires any cancel listener on the dialog.
        if (isProgressDialogReady() && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Subclasses return a filter with actions to get broadcasts; the default null means no
     * receiver.
     */
    protected IntentFilter createIntentFilter() {
        return null;
    }

    /**
     * An empty default for subclasses to override. It also gives EventBus a subscriber method, so
     * register in onCreate does not fail for a subclass without one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }
}
