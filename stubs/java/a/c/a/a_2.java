// Stand-in for a.c.a.a_2 (Kotlin's Function0), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a.c.a;

/** A function without arguments. */
public interface a_2<R> {
    R a();
}
