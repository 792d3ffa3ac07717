package com.video.taptapdownloader.videodownloader.tapfree.mvp;

/**
 * Holds the attached view in mView; it is null before attachView and after detachView.
 */
public abstract class BasePresenter<V extends BaseView> implements AbstractPresenter<V> {

    protected V mView;

    @Override
    public void attachView(V view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }
}
