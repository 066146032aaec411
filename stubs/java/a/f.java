// Stand-in for a.f (Kotlin's TuplesKt.to), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a;

public final class f {
    public static d_2 a(Object first, Object second) {
        return new d_2(first, second);
    }
}
