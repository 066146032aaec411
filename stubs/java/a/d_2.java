// Stand-in for a.d_2 (Kotlin's Pair), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a;

/** A name and its value. */
public final class d_2 {
    public final Object first;
    public final Object second;

    public d_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
