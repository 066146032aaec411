// Stand-in for a.d.c (Kotlin's IntRange), an obfuscated helper of the Kotlin runtime that is not served under this name.
package a.d;

import a.a.m;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The ints from first to last, both included. */
public final class c implements Iterable<Integer> {
    private final int first;
    private final int last;

    public c(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new m() {
            private int next = first;

            @Override
            public boolean hasNext() {
                return next <= last;
            }

            @Override
            public int b() {
                if (next > last) {
                    throw new NoSuchElementException();
                }
                return next++;
            }
        };
    }
}
