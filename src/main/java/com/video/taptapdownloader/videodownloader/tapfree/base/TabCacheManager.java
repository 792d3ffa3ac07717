/*
 * Keeps the browser's tabs in step across four places: the saved TabEntity rows in the dao, the
 * ordered infoList that positions index into, the TabAdapter strip, and the TabFragments held in
 * an LRU cache keyed by entity. The constructor reloads up to nine saved tabs, adds all but the
 * last as hidden fragments, and shows the last one. After that, UI calls arrive through the public
 * on* methods, which route to private helpers that update the database, cache, adapter and
 * fragment transactions. currentPosition is the shared index of the shown tab, and
 * tabChangerListener is told after most changes.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.TabAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.TabFragment;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TabCacheManager {

    /**
     * Ordered tabs; adapter positions and currentPosition are indexes into this list.
     */
    private final List<TabEntity> infoList = new ArrayList<>();
    private TabAdapter tabAdapter;
    /**
     * Index in infoList of the tab whose fragment is shown; changed by addNewTab, switchToTab and
     * closeTab.
     */
    private int currentPosition;
    /**
     * Maps each tab to its fragment; an entry leaving by eviction, remove, replacement or evictAll
     * also takes its fragment out of fm through entryRemoved.
     */
    private LruCache<TabEntity, Fragment> lruCache;
    private final FragmentManager fm;
    private final Context mContext;
    /**
     * Container view id that new TabFragments are added into.
     */
    private int browserLayoutId;

    public TabCacheManager(Context context, FragmentManager fragmentManager, int size, int browserLayoutId, TabAdapter tabAdapter) {
        this.mContext = context;
        this.fm = fragmentManager;
        this.browserLayoutId = browserLayoutId;
        this.tabAdapter = tabAdapter;
        // Default LruCache sizing counts each entry as one, so size is how many fragments are kept
        // before the least recently used one is evicted.
        lruCache = new LruCache<TabEntity, Fragment>(size) {
            @Override
            public void entryRemoved(boolean evicted, TabEntity key, Fragment oldValue, Fragment newValue) {
                // Also fires when put replaces the value for an existing key, so the replaced
                // fragment is removed from fm as well.
                if (fm != null && key != null && oldValue != null) {
                    fm.beginTransaction().remove(oldValue).commitAllowingStateLoss();
                }
            }
        };
        // Rows load in dao order and only the last nine are kept, e.g. 12 rows lose the first
        // three; with at most nine, the final onTabCreate(…, false) below evicts nothing.
        infoList.addAll(BaseApp.getInstance().getDaoSession().getTabEntityDao().loadAll());
        while (infoList.size() > 9) {
            infoList.remove(0);
        }
        if (infoList.size() > 0) {
            // The cast needs an Activity context; a non-empty "jumpurl" extra replaces the URL of
            // the newest restored tab, which is the one shown.
            String intentUrl = ((Activity) context).getIntent().getStringExtra("jumpurl");
            if (!TextUtils.isEmpty(intentUrl)) {
                infoList.get(infoList.size() - 1).setUrl(intentUrl);
            }
        }
        tabAdapter.setNewInstance(infoList);
        // All but the last go in with restoreCache true (no database write, fragment added
        // hidden); the last goes with false, so it is written again and shown. With three tabs,
        // i=0 and 1 are hidden and i=2 is shown.
        for (int i = 0; i < infoList.size(); i += 1) {
            onTabCreate(infoList.get(i), i < infoList.size() - 1);
        }
        // Set after the loop so the last tab, the shown one, is the checked item.
        if (infoList.size() >= 1) {
            currentPosition = infoList.size() - 1;
            tabAdapter.setCheckedPosition(currentPosition);

        } else {
            // Nothing saved: one tab is created from the extra's URL, which may be null, and
            // becomes position 0.
            currentPosition = 0;
            String intentUrl = ((Activity) context).getIntent().getStringExtra("jumpurl");
            TabEntity tabEntity = new TabEntity();
            tabEntity.setUrl(intentUrl);
            onTabCreate(tabEntity, false);
        }
    }

    // Tab 改变监听
    public interface TabChangerListener {
        void refresh();
    }

    /**
     * Told to refresh after tabs are added, closed, updated or previewed; may stay null.
     */
    private TabChangerListener tabChangerListener;

    public void setTabChangerListener(TabChangerListener listener) {
        this.tabChangerListener = listener;
    }

    /**
     * 恢复缓存
     *
     * @param tabEntity 标签实体
     * @param tabPage   fragment
     */
    private void restoreTabCache(TabEntity tabEntity, Fragment tabPage) {
        // Matches by TabEntity.equals, while findTabIndex compares ids.
        int index = -1;
        for (int i = 0; i < infoList.size(); i++) {
            if (tabEntity.equals(infoList.get(i))) {
                index = i;
                break;
            }
        }
        // When found, the list's own instance becomes the cache key; otherwise the entity is
        // appended to infoList directly, without the adapter.
        if (index >= 0) {
            lruCache.put(infoList.get(index), tabPage);
        } else {
            infoList.add(tabEntity);
            lruCache.put(tabEntity, tabPage);
        }
    }

    /**
     * 添加到缓存
     *
     * @param tabEntity 标签实体
     * @param tabPage   fragment
     */
    private void addToCache(TabEntity tabEntity, Fragment tabPage) {
        // Unlike restoreTabCache, the passed entity is the key, and a new tab reaches the strip
        // only through tabAdapter.addData.
        int index = -1;
        for (int i = 0; i < infoList.size(); i++) {
            if (tabEntity.equals(infoList.get(i))) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            lruCache.put(tabEntity, tabPage);
        } else {
            tabAdapter.addData(tabEntity);
            lruCache.put(tabEntity, tabPage);
        }
    }

    /**
     * 从缓存中获取Fragment
     *
     * @param tabEntity 标签实体
     */
    private Fragment getFromCache(TabEntity tabEntity) {
        return lruCache.get(tabEntity);
    }

    /**
     * 从缓存中删除Fragment
     *
     * @param tabEntity 标签实体
     */
    private void removeFromCache(TabEntity tabEntity) {
        // The fragment goes first, through entryRemoved; then only the adapter is asked to drop
        // the first equal row, and infoList is not edited here.
        lruCache.remove(tabEntity);
        for (int i = 0; i < infoList.size(); i++) {
            if (tabEntity.equals(infoList.get(i))) {
                tabAdapter.removeAt(i);
                break;
            }
        }
    }

    /**
     * 清空缓存
     */
    private void closeAllTabs() {
        // evictAll fires entryRemoved for every cached fragment, so each one is removed from fm
        // before the list is cleared.
        currentPosition = 0;
        lruCache.evictAll();  //清空缓存
        infoList.clear();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * 切换到指定position
     *
     * @param position    当前position
     * @param immediately 未使用
     */
    private void switchToTab(int position, boolean immediately) {
        // position must be inside infoList, or the get below throws.
        if (currentPosition != position) {
            currentPosition = position;
            tabAdapter.setCheckedPosition(position);
        }
        TabEntity tabEntity = infoList.get(position);
        Fragment visibleFragment = findVisibleFragment(fm);
        Fragment fragment = getFromCache(tabEntity);
        // Nothing visible but cached: just show it; cached while another is visible: update its
        // page count and native view, then swap; not cached (evicted): build a new fragment from
        // the entity's title and URL.
        if (visibleFragment == null && fragment != null) {
            fm.beginTransaction().show(fragment).commit();
        } else if (fragment != null) {
            ((TabFragment) fragment).refreshFenyeCount(infoList.size());
            ((TabFragment) fragment).refreshNative();
            fm.beginTransaction().hide(visibleFragment).show(fragment).commit();
        } else {
            // true is the same value addNewTab passes for a tab that is shown rather than
            // restored.
            fragment = TabFragment.newInstance(tabEntity.getTitle(), tabEntity.getUrl(), true);
            if (visibleFragment == null) {
                fm.beginTransaction().add(browserLayoutId, fragment).commit();
            } else {
                fm.beginTransaction().hide(visibleFragment).add(browserLayoutId, fragment).commit();
            }
            addToCache(tabEntity, fragment);
        }
    }

    /**
     * 添加新的Tab
     *
     * @param tabEntity 标签实体
     * @param restoreCache   true时在后台添加，不切换到该Tab
     */
    private void addNewTab(TabEntity tabEntity, boolean restoreCache) {
        // A null manager or entity adds nothing and skips the listener.
        if (fm == null || tabEntity == null) {
            return;
        }
        Fragment visibleFragment = findVisibleFragment(fm);


        // The third argument is true only for a tab being shown; restored tabs get false.
        TabFragment fragment = TabFragment.newInstance(tabEntity.getTitle(), tabEntity.getUrl(), !restoreCache);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(browserLayoutId, fragment);
        // currentPosition is set to infoList.size() before addToCache appends, so it equals the
        // new tab's index: with 3 tabs the new one is position 3; a restored tab is hidden and
        // leaves currentPosition alone.
        if (visibleFragment != null && !restoreCache) {
            currentPosition = infoList.size();
            tabAdapter.setCheckedPosition(currentPosition);
            ft.hide(visibleFragment);
        } else if (restoreCache) {
            ft.hide(fragment);
        } else {
            if (!restoreCache) {
                currentPosition = infoList.size();
                tabAdapter.setCheckedPosition(currentPosition);
            }
        }
        ft.commitAllowingStateLoss();

        addToCache(tabEntity, fragment);
        if (tabChangerListener != null) {
            tabChangerListener.refresh();
        }
    }

    /**
     * 关闭指定Tab
     *
     * @param tabEntity 当前选中标签
     */
    private void closeTab(TabEntity tabEntity) {
        // The index is looked up by id before removal changes the list.
        int closedTabPosition = findTabIndex(tabEntity);
        BaseApp.getInstance().getDaoSession().getTabEntityDao().delete(tabEntity);
        removeFromCache(tabEntity);
        // Closing the only tab opens a blank one, so a tab always remains.
        if (infoList.size() <= 0) {
            onTabCreate(new TabEntity(), false);
            return;
        }
        // Current tab before the closed one keeps its index; only the visible page count is
        // refreshed, and the listener is not called.
        if (currentPosition < closedTabPosition) {
            tabAdapter.setCheckedPosition(currentPosition);
            Fragment visibleFragment = findVisibleFragment(fm);
            ((TabFragment) visibleFragment).refreshFenyeCount(infoList.size());
            return;
        } else if (currentPosition > closedTabPosition) {
            // Current tab after the closed one shifts down, e.g. current 3, closing 1 gives 2.
            currentPosition -= 1;
            tabAdapter.setCheckedPosition(currentPosition);
        } else {
            // The closed tab was current: show the one before it, or index 0 if it was first.
            if (closedTabPosition <= 0) {
                switchToTab(0, true);
            } else {
                switchToTab(closedTabPosition - 1, true);
            }
        }
        if (tabChangerListener != null) {
            tabChangerListener.refresh();
        }
    }

    /**
     * 查找标签位置
     *
     * @param tabEntity 标签实体
     */
    private int findTabIndex(TabEntity tabEntity) {
        // Returns -1 when no id matches.
        int index = -1;
        for (int i = 0; i < infoList.size(); i++) {
            if (tabEntity.getId().equals(infoList.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * fm 遍历 查找显示的Fragment
     *
     * @param fm Fragment管理器
     */
    public Fragment findVisibleFragment(FragmentManager fm) {
        // Returns the last non-hidden TabFragment in fm's list, or null when there is none or fm
        // is null; other fragment types are ignored.
        Fragment visibleFragment = null;
        if (fm == null) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof TabFragment) {
                if (!fragments.get(i).isHidden()) {
                    visibleFragment = fragments.get(i);
                }
            }
        }
        return visibleFragment;
    }

    /**
     * Callers get the live list, not a copy.
     */
    public List<TabEntity> provideInfoList() {
        return infoList;
    }

    /**
     * Overwrites the current tab's icon, title and URL in place and saves it; does nothing when
     * there are no tabs.
     */
    public void updateTabInfo(TabEntity info) {
        if (infoList.size() == 0) {
            return;
        }
        TabEntity currentTab = infoList.get(currentPosition);
        currentTab.setIcon(info.getIcon());
        currentTab.setTitle(info.getTitle());
        currentTab.setUrl(info.getUrl());
        BaseApp.getInstance().getDaoSession().getTabEntityDao().insertOrReplace(currentTab);
        if (tabChangerListener != null) {
            tabChangerListener.refresh();
        }
    }

    public void onTabSelected(int position) {
        switchToTab(position, false);
    }

    public void onTabClose(int position) {
        TabEntity tab = infoList.get(position);
        closeTab(tab);
    }

    public void onTabClose() {
        TabEntity tabEntity = infoList.get(currentPosition);
        closeTab(tabEntity);
    }

    public void onTabCreate(TabEntity tab, boolean restoreCache) {
        if (!restoreCache) {
            // At ten tabs the oldest is dropped before the new one is added, so at most ten
            // remain.
            if (infoList.size() >= 10) {
                // The oldest tab goes: its row, its fragment and its stored entry.
                BaseApp.getInstance().getDaoSession().getTabEntityDao().delete(infoList.get(0));
                removeFromCache(infoList.get(0));
                ToastUtil.showToast(BaseApp.getInstance().getString(R.string.add_biaoqian_toast));
            }
            // insertOrReplace returns the row id, which is stored on the entity for the id match
            // in findTabIndex.
            long id = BaseApp.getInstance().getDaoSession().getTabEntityDao().insertOrReplace(tab);
            tab.setId(id);
        }
        addNewTab(tab, restoreCache);
    }

    public void onRestoreTabCache(TabEntity tabEntity, Fragment fragment) {
        restoreTabCache(tabEntity, fragment);
    }

    /**
     * The database is cleared first, then the cache and list, then a blank tab is created so one
     * tab remains.
     */
    public void onCloseAllTabs() {
        BaseApp.getInstance().getDaoSession().getTabEntityDao().deleteAll();
        closeAllTabs();
        onTabCreate(new TabEntity(), false);
    }

    /**
     * Drops preview bitmaps; the entities themselves stay in the list.
     */
    public void onDestroy() {
        for (TabEntity info : infoList) {
            info.setBitmap(null);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public Bitmap getPreviewForTab(TabEntity info) {
        return info.getBitmap();
    }

    /**
     * If the current tab has no cached TabFragment, no preview is stored, but the listener is
     * still told.
     */
    public void setCurrentInfoBitmap() {
        TabEntity tabEntity = infoList.get(currentPosition);
        Fragment fragment = getFromCache(tabEntity);
        if (fragment instanceof TabFragment) {
            Bitmap bitmap = ((TabFragment) fragment).getTabPreview();
            infoList.get(currentPosition).setBitmap(bitmap);
        }
        if (tabChangerListener != null) {
            tabChangerListener.refresh();
        }
    }
}
