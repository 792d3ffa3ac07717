/*
 * Declares the two sides of a view–presenter split for tab search. View extends BaseView and takes
 * lists to display: hot-search strings, search entries, history entries and suggestion entries.
 * Presenter offers the actions that fetch, add and clear those records, save an icon bitmap for a
 * URL, and run an AnimatorSet on a view between two points.
 */
package com.video.taptapdownloader.videodownloader.tapfree.contract;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;

import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;
import com.video.taptapdownloader.videodownloader.tapfree.mvp.BaseView;

import java.util.List;

/**
 * Holds only the two nested interfaces and no state, so implementations decide when Presenter
 * results reach the View.
 */
public class TabContract {
    /**
     * 视图接口
     */
    public interface View extends BaseView {
        // 显示热搜数据
        void showHotData(List<String> data);

        // 显示搜索历史数据
        void showSearChData(List<SearchEntity> list);

        // 显示查看历史数据
        void showHistoryData(List<HistoryEneity> list);

        // 显示联想数据
        void showLianxiangData(List<HistoryEneity> list);
    }

    /**
     * Presenter接口
     */
    public interface Presenter {

        // 获取热搜数据
        void getHotData();

        // 添加搜索数据
        void addSearchData(String name);

        // 获取历史数据
        void getHistoryData();

        // 联想搜索
        void getLianXiangData(String keys);

        // 添加历史数据
        void addHistoryData(TabEntity tabEntity);

        // 保存图标
        void saveFavion(String url, Bitmap bitmap);

        // 清除搜索记录
        void clearSearchHis();

        // 清除历史记录
        void clearHistoryData();

        // 开始动画
        void startAnimator(AnimatorSet animatorSet, android.view.View view, float fromX, float fromY, float toX, float toY);
    }
}
