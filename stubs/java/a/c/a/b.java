// Stand-in for a.c.a.b (Kotlin's Function1), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a.c.a;

import kotlin.jvm.functions.Function1;

/** A function of one argument, usable wherever a Kotlin Function1 is taken. */
public abstract class b implements Function1<Object, Object> {
    public abstract Object a(Object arg);

    @Override
    public Object invoke(Object arg) {
        return a(arg);
    }
}
