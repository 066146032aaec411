package com.mm.android.usermodule.fingerPrint;

import com.mm.android.usermodule.R;

/** The first prompt: log in with the fingerprint. */
public class FingerprintIdentifyFragment extends BaseFingerprintIdentifyFragment {
    @Override
    protected int getTipText() {
        return R.string.user_fingerprint_app_fingerprint_login;
    }
}
