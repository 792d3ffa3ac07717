package com.video.taptapdownloader.videodownloader.tapfree.utils;

import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.disposables.Disposable;

public class RxUtils {

    /**
     * Work runs on the io pool and results arrive on the main thread (see RxSchedulerTransformer).
     */
    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> rxScheduler() {
        return (ObservableTransformer<T, T>) (ObservableTransformer<?, ?>) RxSchedulerTransformer.INSTANCE;
    }

    /**
     * Called by RxDisposableConsumer when a stream built with rxScheduler is subscribed, on the io
     * thread. Nothing needs doing there: lifecycle binding and loading dialogs are handled by the
     * callers' transformers and observers.
     */
    static void onSubscribe(Disposable disposable) {
    }
}
