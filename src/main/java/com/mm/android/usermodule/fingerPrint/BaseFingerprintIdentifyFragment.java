package com.mm.android.usermodule.fingerPrint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.mobilecommon.eventbus.event.fingerprint.FingerprintEvent;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.EventBus;

/** The prompt shown while FingerprintIdentifyActivity waits for a finger: one line of text and Cancel. */
abstract class BaseFingerprintIdentifyFragment extends Fragment {
    protected TextView tipView;

    protected abstract int getTipText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_fingerprint_identify_fragment, container, false);
        tipView = (TextView) view.findViewById(R.id.fp_tv_message);
        tipView.setText(getTipText());
        // Cancel closes the dialog; its onPause then tells the screen behind to stop identifying.
        view.findViewById(R.id.tv_cancel_fp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FingerprintEvent(FingerprintEvent.IDENTIFY_CLOSE));
            }
        });
        return view;
    }

    /** Tells the user the finger did not match and to try again. */
    public void showTryAgain() {
        if (tipView != null) {
            tipView.setText(R.string.user_account_safe_fingerprint_try_again);
        }
    }
}
