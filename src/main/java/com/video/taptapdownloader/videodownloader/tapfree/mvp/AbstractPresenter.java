package com.video.taptapdownloader.videodownloader.tapfree.mvp;

/**
 * A presenter that is attached to its view when the view exists and detached when it goes away.
 */
public interface AbstractPresenter<V extends BaseView> {

    void attachView(V view);

    void detachView();
}
