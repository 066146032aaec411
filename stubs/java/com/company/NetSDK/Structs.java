// Stands in for the device SDK: fills the structure arrays that its structures are built with.
package com.company.NetSDK;

import java.lang.reflect.Array;

final class Structs {
    private Structs() {
    }

    @SuppressWarnings("unchecked")
    static <T> T[] arr(Class<T> type, int n) {
        T[] items = (T[]) Array.newInstance(type, n);
        try {
            for (int i = 0; i < n; i++) {
                items[i] = type.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }
}
