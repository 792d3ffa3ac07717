/*
 * Shared transformer that subscribes upstream on the io scheduler, reports the Disposable through
 * RxDisposableConsumer, and delivers results on the Android main thread.
 */
package com.video.taptapdownloader.videodownloader.tapfree.utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxSchedulerTransformer implements ObservableTransformer<Object, Object> {
    public static final RxSchedulerTransformer INSTANCE = new RxSchedulerTransformer();

    private RxSchedulerTransformer() {}

    @Override
    public final ObservableSource apply(Observable observable) {
        // Only the last observeOn sets the thread that downstream observers are called on. Before
        // it, emissions hop from one io worker to another.
        return observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnSubscribe(RxDisposableConsumer.INSTANCE).observeOn(AndroidSchedulers.mainThread());
    }
}
