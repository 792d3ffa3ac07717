/*
 * RxJava observer that, when it has a view and isShow is set, shows a loading dialog from onStart
 * until completion or error. Whenever a view is present it toasts the error message. With a null
 * view every callback does nothing, and onNext is left for subclasses.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base;

import com.video.taptapdownloader.videodownloader.tapfree.mvp.BaseView;

import io.reactivex.rxjava3.observers.ResourceObserver;

public class BaseObserver<T> extends ResourceObserver<T> {
    private BaseView mView;
    private boolean isShow=false;

    protected BaseObserver(BaseView mView) {
        this.mView = mView;
    }
    protected BaseObserver(BaseView mView,boolean isShow) {
        this.mView = mView;
        this.isShow = isShow;
    }

    @Override
    public void onError( Throwable e) {
        if (mView!=null&& isShow) {
            mView.hideLoadingDialog();
        }
        // The toast appears whenever a view exists, even when isShow is false.
        if (mView!=null)
            mView.showToast(e.getMessage());
    }

    @Override
    public void onStart() {
        if (mView!=null && isShow) {
            mView.showLoadingDialog();
        }
        super.onStart();
    }

    @Override
    public void onComplete() {
        if (mView!=null&& isShow ) {
            mView.hideLoadingDialog();
        }
    }

    @Override
    public void onNext( T t) {

    }
}
