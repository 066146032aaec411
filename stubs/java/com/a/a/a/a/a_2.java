// Stand-in for com.a.a.a.a.a_2, the obfuscated fingerprint identify manager (not served) that the
// account security screen uses: it checks the sensor and identifies a finger through the
// FingerprintIdentify stand-in (com.fingerprint.identify.library.core.FingerprintIdentifier).
package com.a.a.a.a;

import android.content.Context;

import com.fingerprint.identify.library.core.FingerprintIdentifier;
import com.fingerprint.identify.library.core.base.BaseFingerprint;

public class a_2 {
    private final FingerprintIdentifier identifier;

    public a_2(Context context) {
        identifier = new FingerprintIdentifier(context);
    }

    /** Whether the device has a usable fingerprint sensor. */
    public boolean c() {
        return identifier.isHardwareEnabled();
    }

    /** Whether a finger is enrolled in the system settings. */
    public boolean d() {
        return identifier.isFingerprintRegistered();
    }

    /** Identifies a finger, allowing maxTimes tries; the outcome goes to the callback. */
    public void a(int maxTimes, final com.a.a.a.a.b.a_2.b callback) {
        identifier.startIdentify(maxTimes, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceeded() {
                callback.a();
            }

            @Override
            public void onNotMatched(int availableTimes) {
                callback.a(availableTimes);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                callback.a(isDeviceLocked);
            }

            @Override
            public void onIdentifyForbidden() {
                callback.b();
            }
        });
    }

    /** Stops a running identification. */
    public void a() {
        identifier.cancelIdentify();
    }
}
