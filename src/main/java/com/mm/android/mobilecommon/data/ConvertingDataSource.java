/*
 * A DataSource that stores entities of type T1 and exposes models of type T2. load queries the
 * entities, converts them and emits the model list; save converts models back to entities and
 * writes them; clear delegates to clearCache.
 */
package com.mm.android.mobilecommon.data;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class ConvertingDataSource<T1, T2> implements DataSource<T1, T2> {

    public abstract void write(List<T1> list);

    public abstract List<T1> queryItems();

    public abstract List<T2> convertToModels(List<T1> list);

    public abstract List<T1> convertToEntities(List<T2> t2List);

    public abstract void clearCache();

    @Override
    public void clear() {
        clearCache();
    }

    @Override
    public Observable load() {
        return Observable.create(new Observable.OnSubscribe<List<T2>>() {
            @Override
            public void call(Subscriber<? super List<T2>> subscriber) {
                List<T1> tl = queryItems();
                List<T2> tList = convertToModels(tl);
                // When entities exist, the list is emitted without onCompleted. A null or empty
                // query only completes. convertToModels runs before this check, so it receives
                // that null or empty input too.
                if (tl != null && tl.size() > 0) {
                    subscriber.onNext(tList);
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void save(List<T2> list) {
        write(convertToEntities(list));
    }
}
