// Stand-in for a.a.m (Kotlin's IntIterator), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a.a;

import java.util.Iterator;

/** An iterator over ints; b() gives the next one. */
public abstract class m implements Iterator<Integer> {
    public abstract int b();

    @Override
    public Integer next() {
        return b();
    }
}
