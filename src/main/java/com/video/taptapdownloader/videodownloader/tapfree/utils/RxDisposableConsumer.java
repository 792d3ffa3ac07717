/*
 * Shared stateless Consumer that forwards each new subscription's Disposable to
 * RxUtils.onSubscribe. Any Throwable thrown there is printed instead of escaping accept.
 */
package com.video.taptapdownloader.videodownloader.tapfree.utils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class RxDisposableConsumer implements Consumer<Disposable> {
    public static final RxDisposableConsumer INSTANCE = new RxDisposableConsumer();

    private RxDisposableConsumer() {}

    @Override
    public final void accept(Disposable disposable) {
        try {
            RxUtils.onSubscribe(disposable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
