/*
 * Wraps RxJava 1 observables with thread choices. asyncTask subscribes and unsubscribes on the io
 * scheduler, asyncNetwork adds delivery on the Android main thread, and asyncNetworkSubscribe
 * applies asyncNetwork and then subscribes.
 */
package com.xy.common.xysdk.network;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxLoader {
    public static <T> Observable<T> asyncTask(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    public static <T> Observable<T> asyncNetwork(Observable<T> observable) {
        return RxLoader.asyncTask(observable)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Subscription asyncNetworkSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        observable = RxLoader.asyncNetwork(observable);
        // With no subscriber the work still runs, but its results are dropped.
        if (subscriber == null) {
            return observable.subscribe();
        } else {
            return observable.subscribe(subscriber);
        }
    }

    public static <T> Subscription asyncNetworkSubscribe(Observable<T> observable) {
        return RxLoader.asyncNetworkSubscribe(observable, null);
    }
}
