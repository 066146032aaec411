// Stand-in for com.fingerprint.identify.library.core.base.BaseFingerprint (the FingerprintIdentify
// library, not served): the callbacks of an identification.
package com.fingerprint.identify.library.core.base;

public abstract class BaseFingerprint {

    public interface IdentifyListener {
        void onSucceeded();

        /** A finger that did not match; availableTimes tries are left. */
        void onNotMatched(int availableTimes);

        /** Identification stopped; isDeviceLocked when the system locked the sensor. */
        void onFailed(boolean isDeviceLocked);

        /** Identification could not start. */
        void onIdentifyForbidden();
    }
}
