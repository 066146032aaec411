/*
 * Starts each OnSubscribe body on a background thread and delivers its emissions on the Android
 * main thread. Every resulting Subscription goes into one CompositeSubscription, so unsubscribeAll
 * can cancel all of them together.
 */
package com.mm.android.mobilecommon.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TaskScheduler {

    /**
     * Tasks from both runOnExecutor methods share these five threads; further tasks wait for a
     * free one.
     */
    Executor executor = Executors.newFixedThreadPool(5);
    CompositeSubscription subscriptions;

    {
        // Runs before any constructor body, so the composite exists before the first task is
        // added.
        subscriptions = new CompositeSubscription();
    }

    public Subscription runOnExecutor(Observable.OnSubscribe onSubscribe) {
        Subscription subscription = Observable.create(onSubscribe)
                .subscribeOn(Schedulers.from(executor))
                .onTerminateDetach()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        subscriptions.add(subscription);
        return subscription;
    }

    public Subscription runOnExecutorWithAction(Action1 action, Observable.OnSubscribe onSubscribe) {
        Subscription subscription = Observable.create(onSubscribe)
                .subscribeOn(Schedulers.from(executor))
                .onTerminateDetach()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
        subscriptions.add(subscription);
        return subscription;
    }

    public void unsubscribeAll() {
        if (null == subscriptions || subscriptions.isUnsubscribed()) {
            return;
        }
        // A CompositeSubscription that has been unsubscribed also unsubscribes anything added
        // later, at once. Tasks started after this call are therefore cancelled as soon as they
        // are registered.
        subscriptions.unsubscribe();
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Uses RxJava's io scheduler instead of the five-thread pool, and unlike the executor methods
     * it skips onTerminateDetach.
     */
    public Subscription runOnIo(Observable.OnSubscribe onSubscribe) {
        Subscription subscription = Observable.create(onSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        subscriptions.add(subscription);
        return subscription;
    }
}
