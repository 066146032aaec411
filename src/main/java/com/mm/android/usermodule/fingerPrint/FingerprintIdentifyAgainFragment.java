package com.mm.android.usermodule.fingerPrint;

import com.mm.android.usermodule.R;

/** The prompt after a finger did not match. */
public class FingerprintIdentifyAgainFragment extends BaseFingerprintIdentifyFragment {
    @Override
    protected int getTipText() {
        return R.string.user_account_safe_fingerprint_try_again;
    }
}
