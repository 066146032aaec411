// Stand-in for a.a.f (Kotlin's CollectionsKt.addAll), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a.a;

import java.util.Arrays;
import java.util.Collection;

public final class f {
    @SuppressWarnings("unchecked")
    public static boolean a(Collection collection, Object[] elements) {
        return collection.addAll(Arrays.asList(elements));
    }
}
