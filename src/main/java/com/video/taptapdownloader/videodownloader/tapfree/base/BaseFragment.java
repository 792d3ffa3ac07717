/*
 * Base for MVP fragments that fixes the order of the setup hooks and runs lazyLoad once per
 * created view, when the fragment is visible to the user. onCreateView inflates the layout, calls
 * fragmentInject and initView, and marks the view ready. onViewCreated then attaches mPresenter,
 * calls initEvent and initListener, and loads if the fragment is already visible;
 * setUserVisibleHint loads if visibility arrives later. onDestroyView detaches and drops the
 * presenter, and bindLifecycle ends Rx streams at that same point.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.components.SimpleImmersionOwner;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.components.support.RxFragment;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.mvp.AbstractPresenter;
import com.video.taptapdownloader.videodownloader.tapfree.mvp.BaseView;

public abstract class BaseFragment<T extends AbstractPresenter> extends RxFragment implements SimpleImmersionOwner, BaseView {
    /**
     * Expected to be set by a subclass in fragmentInject, which runs before onViewCreated attaches
     * it; if it is left null, no attach or detach happens.
     */
    protected T mPresenter;
    protected Context mContext;
    /**
     * True from view creation until the first lazyLoad, then cleared so that later visibility
     * changes do not load again for the same view.
     */
    private boolean isInitView = false;

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mContext = getContext();
        //初始化状态栏
        if (immersionBarEnabled()) {
            initImmersionBar();
        }
        //绑定子类生命周期
        fragmentInject();
        //初始化基本的view
        initView(view);
        isInitView = true;
        return view;
    }

    /**
     * 打开或关闭沉浸式状态栏
     */
    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    /**
     * 初始化沉浸式
     */
    @Override
    public void initImmersionBar() {

    }

    /**
     * 布局文件
     */
    public abstract int getLayoutId();

    /**
     * 初始化view
     *
     */
    public abstract void initView( View rootView);

    /**
     * 初始化view的各种事件
     */
    public abstract void initEvent();

    /**
     * 初始化view的各种监听
     */
    public abstract void initListener();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //仅在view初始化后，并对用户可见的状态下进行懒加载
        if (isInitView && isVisibleToUser) {
            lazyLoad();
            //控制只加载一次
            isInitView = false;
        }
    }

    public void lazyLoad() {


    }

    /**
     * 注入绑定
     */
    public abstract void fragmentInject();

    /**
     * Casts the context saved in onCreateView, so the host activity must be a BaseActivity and the
     * view must already have been created.
     */
    @Override
    public void showToast(String msg) {
        ((BaseActivity) mContext).showToast(msg);
    }

    @Override
    public Context getCtx() {
        // requireActivity throws IllegalStateException when the fragment is not attached; the
        // loading-dialog methods below also require a BaseActivity host.
        return requireActivity();
    }

    @Override
    public void showLoadingDialog() {
        ((BaseActivity) requireActivity()).showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        ((BaseActivity) requireActivity()).hideLoadingDialog();
    }

    @Override
    public <V> LifecycleTransformer<V> bindLifecycle() {
        // Streams bound with this transformer end at DESTROY_VIEW, when the presenter is dropped,
        // rather than when the fragment itself is destroyed.
        return bindUntilEvent(FragmentEvent.DESTROY_VIEW);
    }

    @Override
    public void onDestroyView() {
        // Detaches before calling super and nulls the field, so the next view gets a presenter
        // only if fragmentInject sets a new one.
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        // This is the second call to initImmersionBar for the same view, after the one in
        // onCreateView, so an override runs twice.
        if (immersionBarEnabled()) {
            initImmersionBar();
        }
        //初始化view事件
        initEvent();
        //初始化view监听
        initListener();
        // Covers a fragment that is already visible when its view is created. setUserVisibleHint
        // may fire before the view exists, while isInitView is still false.
        if (getUserVisibleHint()) {
            lazyLoad();
            //控制只加载一次
            isInitView = false;
        }
    }
}
