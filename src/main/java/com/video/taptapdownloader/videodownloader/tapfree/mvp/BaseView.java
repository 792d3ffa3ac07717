package com.video.taptapdownloader.videodownloader.tapfree.mvp;

import android.content.Context;

import com.trello.rxlifecycle4.LifecycleTransformer;

/**
 * What a presenter may ask of its screen: loading feedback, toasts, a lifecycle binding for Rx
 * streams and a Context.
 */
public interface BaseView {

    void showLoadingDialog();

    void hideLoadingDialog();

    /**
     * Binds a stream to the screen's lifecycle, so it is disposed when the screen goes away.
     */
    <V> LifecycleTransformer<V> bindLifecycle();

    void showToast(String msg);

    Context getCtx();
}
