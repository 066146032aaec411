// Stand-in for a.b_2 (Kotlin's Lazy), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a;

/** A value made on first use. */
public interface b_2<T> {
    T a();
}
