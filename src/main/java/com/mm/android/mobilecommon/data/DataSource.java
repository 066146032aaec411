package com.mm.android.mobilecommon.data;

import java.util.List;

import rx.Observable;

/**
 * A store of T2 models (kept as T1 entries) that loads them as an observable list.
 */
public interface DataSource<T1, T2> {
    Observable load();

    void save(List<T2> list);

    void clear();
}
