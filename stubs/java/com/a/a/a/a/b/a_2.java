// Stand-in for com.a.a.a.a.b.a_2, the obfuscated fingerprint base class (not served) whose nested
// interface b receives the outcome of an identification started by com.a.a.a.a.a_2.
package com.a.a.a.a.b;

public class a_2 {

    public interface b {
        /** The finger matched. */
        void a();

        /** The finger did not match; availableTimes tries are left. */
        void a(int availableTimes);

        /** Identification stopped; isDeviceLocked when the system locked the sensor. */
        void a(boolean isDeviceLocked);

        /** Identification could not start. */
        void b();
    }
}
