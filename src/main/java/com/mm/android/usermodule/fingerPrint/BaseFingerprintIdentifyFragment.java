package com.mm.android.usermodule.fingerPrint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The prompt shown while FingerprintIdentifyActivity waits for a finger: one line of text. */
abstract class BaseFingerprintIdentifyFragment extends Fragment {
    protected TextView tipView;

    protected abstract int getTipText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(getTipText());
        return tipView;
    }

    /** Tells the user the finger did not match and to try again. */
    public void showTryAgain() {
        if (tipView != null) {
            tipView.setText(com.mm.android.usermodule.R.string.user_account_safe_fingerprint_try_again);
        }
    }
}
