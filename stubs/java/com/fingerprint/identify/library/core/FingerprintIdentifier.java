// Stand-in for com.fingerprint.identify.library.core.FingerprintIdentifier (the FingerprintIdentify
// library, not served): identifies a finger through Android's FingerprintManager, allowing a
// number of tries.
package com.fingerprint.identify.library.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.fingerprint.identify.library.core.base.BaseFingerprint;

/**
 * Checks for fingerprint hardware and enrolled fingers through FingerprintManager, then
 * authenticates and counts non-matches: below maxTimes it reports the tries left, and at maxTimes
 * it cancels and reports failure.
 */
@SuppressWarnings("deprecation")
public class FingerprintIdentifier {
    private final FingerprintManager manager;
    private CancellationSignal cancel;

    public FingerprintIdentifier(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareEnabled() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isFingerprintRegistered() {
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isFingerprintEnabled() {
        return isHardwareEnabled() && isFingerprintRegistered();
    }

    /** Listens for fingers until one matches or maxTimes did not. */
    public void startIdentify(final int maxTimes, final BaseFingerprint.IdentifyListener listener) {
        if (!isFingerprintEnabled()) {
            listener.onIdentifyForbidden();
            return;
        }
        cancelIdentify();
        cancel = new CancellationSignal();
        try {
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                private int failures;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSucceeded();
                }

                @Override
                public void onAuthenticationFailed() {
                    failures++;
                    if (failures >= maxTimes) {
                        cancelIdentify();
                        listener.onFailed(false);
                    } else {
                        listener.onNotMatched(maxTimes - failures);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Android delivers FINGERPRINT_ERROR_CANCELED after the cancel signal fires,
                    // so skipping it keeps cancelIdentify from being reported as a failure.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        listener.onFailed(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            listener.onIdentifyForbidden();
        }
    }

    public void cancelIdentify() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
