// Stand-in for a.c_2 (Kotlin's lazy()), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a;

import a.c.a.a_2;

public final class c_2 {
    /** A value computed once by the initializer, on first use, under a lock. */
    public static <T> b_2<T> a(final a_2<T> initializer) {
        return new b_2<T>() {
            private boolean done;
            private T value;

            @Override
            public synchronized T a() {
                if (!done) {
                    value = initializer.a();
                    done = true;
                }
                return value;
            }
        };
    }
}
