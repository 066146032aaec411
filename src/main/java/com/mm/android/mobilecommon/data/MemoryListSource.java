/*
 * Keeps models in a public in-memory list. load emits that same list object when it is not empty,
 * without completing, and otherwise completes with no item. save marks each item selected through
 * select before appending it, and remove, removeAll and clear change the list directly.
 */
package com.mm.android.mobilecommon.data;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class MemoryListSource<T1, T2> implements DataSource<T1, T2> {

    public List<T2> items = new ArrayList<>();


    @Override
    public Observable load() {
        return Observable.create(new Observable.OnSubscribe<List<T2>>() {
            @Override
            public void call(Subscriber<? super List<T2>> subscriber) {
                if (items.size() != 0) {
                    subscriber.onNext(items);
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public void remove(T2 t) {
        items.remove(t);
    }

    public abstract boolean select(T2 t, boolean isSelected);

    public List<T2> getItems() {
        return items;
    }

    public void removeAll(List<T2> list) {
        items.removeAll(list);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void save(List<T2> list) {
        // The input is copied first, so saving items into itself does not throw
        // ConcurrentModificationException while items grows. Items already present are appended
        // again, not merged.
        List<T2> l = new ArrayList<>();
        l.addAll(list);
        for (T2 t : l) {
            select(t, true);
            items.add(t);
        }

    }
}
