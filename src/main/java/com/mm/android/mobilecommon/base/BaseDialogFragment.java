/*
 * A DialogFragment base that registers itself with a hosting BaseFragmentActivity while attached
 * and unregisters on detach. Both show overloads go through showTransaction with state loss
 * allowed. dismiss is turned into dismissAllowingStateLoss, and both return early when the
 * activity or fragment manager is missing or the manager is destroyed. Toast messages share one
 * reused Toast instance.
 */
package com.mm.android.mobilecommon.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.mm.android.mobilecommon.utils.AppLogger;

public class BaseDialogFragment extends DialogFragment {

    private Toast toast;

    int transactionId;

    /**
     * Removes this fragment first if it is already added, so adding it again under the tag does
     * not fail. Returns the commit id, which is also kept in transactionId.
     */
    public int showTransaction(FragmentTransaction transaction, String tag, boolean canLoss) {
        if (isAdded()) {
            transaction.remove(this);
        }
        transaction.add(this, tag);

        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // where commit would throw.
        if (canLoss) {
            transactionId = transaction.commitAllowingStateLoss();
        } else {
            transactionId = transaction.commit();
        }
        return transactionId;
    }

    protected void showToastResource(int resId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // If the resource id is not found, the error is logged and a toast with an empty message
        // is still shown.
        String msg = "";
        try {
            msg = getActivity().getString(resId);
        } catch (Resources.NotFoundException e) {
            AppLogger.log("toast", "resource id not found!!!");
        }
        showToast(msg);
    }

    protected void showToast(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The Toast is created once and then reused, so a new message replaces the text of the
        // current toast instead of queueing another one.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public void dismiss() {
        // Dismissing also allows state loss, so a dismiss after the activity saved its state does
        // not throw.
        if (getActivity() == null || getFragmentManager() == null) {
            return;
        }

        if (getFragmentManager().isDestroyed()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getActivity() == null || getFragmentManager() == null) {
            return;
        }

        if (getFragmentManager().isDestroyed()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Lets the host activity track this dialog; removeDialogFragment in onDetach undoes it.
        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            activity.addDialogFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            activity.removeDialogFragment(this);
        }
        super.onDetach();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return showTransaction(transaction, tag, true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Unlike the default DialogFragment.show, this commits with state loss allowed.
        showTransaction(manager.beginTransaction(), tag, true);
    }


}
