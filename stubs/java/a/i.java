// Stand-in for a.i (the Kotlin Unit value), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a;

/** The single "no result" value a Kotlin function returns. */
public final class i {
    public static final i a = new i();

    private i() {
    }
}
