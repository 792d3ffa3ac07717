/*
 * Shows an eight-item grid menu that slides up from the bottom of the screen, where each tap goes
 * to the host's ClickListener, starts an activity, or adds or removes a CollEntity row. The host
 * calls setData with the current page URL and title each time it opens the menu. That call
 * refreshes the collect item and the PC-mode item from the database and preferences, then shows
 * the popup. A tap first goes through AppManage.show_INTERSTIAL, and the chosen action and the
 * dismiss run only inside its callback. The tap handler reads the url, title, isPc and collEntity
 * fields that setData writes, so setData must run before any item is tapped.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pesonal.adsdk.AppManage;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.MenuInfoAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.MenuInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.CollListActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.HistoryListActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.SettingActivity;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class MenuPopup extends BasePopupWindow {
    private String url, title;
    private boolean isPc;
    LinearLayout mDismiss;
    RecyclerView mList;

    /**
     * Saved row whose URL equals the current url, or null when the page is not collected. setData
     * sets it, and item 3 uses it to choose delete over insert.
     */
    private CollEntity collEntity;
    /**
     * Menu items in a fixed order. setData and the tap handler address entries by index 3
     * (collect) and 5 (PC mode), so reordering the adds below means updating both places.
     */
    private List<MenuInfo> list;
    private MenuInfoAdapter menuInfoAdapter;

    /**
     * The content view is built here rather than lazily, so mList, list and menuInfoAdapter exist
     * before setData can touch them.
     */
    public MenuPopup(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_popup_menu);

        mDismiss = view.findViewById(R.id.jy);
        mList = view.findViewById(R.id.na);

        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        initView();
        return view;
    }


    private void initView() {
        // Four columns, so the eight items lay out as two rows.
        mList.setLayoutManager(new GridLayoutManager(getContext(),4));

        list = new ArrayList<>();
        list.add(new MenuInfo(getContext().getString(R.string.menu_add),R.drawable.i3));
        list.add(new MenuInfo(getContext().getString(R.string.menu_coll_list),R.drawable.i6));
        list.add(new MenuInfo(getContext().getString(R.string.menu_history),R.drawable.i9));
        list.add(new MenuInfo(getContext().getString(R.string.menu_coll),R.drawable.i5));
        list.add(new MenuInfo(getContext().getString(R.string.menu_refresh),R.drawable.ib));
        list.add(new MenuInfo(getContext().getString(R.string.menu_pc),R.drawable.ia));
        list.add(new MenuInfo(getContext().getString(R.string.share),R.drawable.id));
        list.add(new MenuInfo(getContext().getString(R.string.menu_setting),R.drawable.ic));

        menuInfoAdapter = new MenuInfoAdapter(R.layout.item_popup_menu,list);
        mList.setAdapter(menuInfoAdapter);

        menuInfoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(getContext()).show_INTERSTIAL(getContext(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // position is the index into list as filled above; 0 to 7 each have a
                        // case.
                        switch (position){
                            case 0:
                                if(clickListener!=null){
                                    clickListener.newBiaoqian();
                                }
                                break;
                            case 1:
                                getContext().startActivity(new Intent(getContext(), CollListActivity.class));
                                break;
                            case 2:
                                getContext().startActivity(new Intent(getContext(), HistoryListActivity.class));
                                break;
                            case 3:
                                // A page that is empty or about:blank can't be collected. The
                                // early return also skips the dismiss below, so the menu stays
                                // open.
                                if(TextUtils.isEmpty(url)||TextUtils.equals(url,"about:blank")){
                                    return;
                                }
                                // Toggle: a match found by setData is deleted, otherwise a new row
                                // is inserted. The field itself is left unchanged here; the next
                                // setData call re-reads the table.
                                if(collEntity!=null){
                                    BaseApp.getInstance().getDaoSession().getCollEntityDao().delete(collEntity);
                                    ToastUtil.showToast(getContext().getString(R.string.coll_cancel_success));
                                }else{
                                    CollEntity collEntity = new CollEntity();
                                    collEntity.setTitle(title);
                                    collEntity.setUrl(url);
                                    BaseApp.getInstance().getDaoSession().getCollEntityDao().insert(collEntity);
                                    ToastUtil.showToast(getContext().getString(R.string.coll_success));
                                }
                                break;
                            case 4:
                                if(clickListener!=null){
                                    clickListener.refresh();
                                }
                                break;
                            case 5:
                                // Stores and reports the inverse of isPc, which holds the value
                                // read at the last setData, so each tap flips the saved mode once
                                // per opening.
                                PreData.putDB(getContext(),"WEB_PC_MODE",!isPc);
                                if(clickListener!=null){
                                    clickListener.modeChenge(!isPc);
                                }
                                break;
                            case 6:
                                if(clickListener!=null){
                                    clickListener.share();
                                }
                                break;
                            case 7:
                                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                                break;
                        }
                        // Reached by every case except an early return from case 3.
                        dismiss();
                    }
                });
            }
        });


    }


    /**
     * Resets the per-page state, restyles items 3 and 5 to match the database and preferences,
     * then shows the popup. For example, with a url that a saved row already holds, item 3 ends up
     * with icon i4, dark text and collEntity set to that row.
     */
    public void setData(String url, String title) {
        collEntity = null;

        this.url = url;
        this.title = title;
        // For a real URL, item 3 gets dark text and icon i7 unless a saved row has the same URL.
        // The whole table is scanned with an exact string compare, and the first match wins.
        if(!TextUtils.isEmpty(url)&&!TextUtils.equals(url,"about:blank")){
            list.get(3).setIconId(R.drawable.i7);
            list.get(3).setTextColor(ContextCompat.getColor(getContext(),R.color.black_100));
            for(CollEntity entity:BaseApp.getInstance().getDaoSession().getCollEntityDao().queryBuilder().list()){
                if(TextUtils.equals(url,entity.getUrl())){
                    this.collEntity = entity;
                    list.get(3).setIconId(R.drawable.i4);
                    break;
                }
            }
        }else{
            // Empty or about:blank: greyed text and the default i5 icon, matching the early return
            // in case 3.
            list.get(3).setIconId(R.drawable.i5);
            list.get(3).setTextColor(ContextCompat.getColor(getContext(),R.color.black_20));
        }

        // Defaults to false when WEB_PC_MODE was never saved; isPc mirrors the stored value.
        if( PreData.getDB(getContext(),"WEB_PC_MODE", false)){
            isPc = true;
            list.get(5).setIconId(R.drawable.i_);
        }else{
            isPc = false;
            list.get(5).setIconId(R.drawable.ia);
        }

        // The icons and colors were changed in place on the shared MenuInfo objects, so the
        // adapter has to rebind them to show the change.
        menuInfoAdapter.notifyDataSetChanged();

        showPopupWindow();
    }

    private ClickListener clickListener;
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * Actions the host page handles: position 0, the PC-mode switch with its new value, refresh,
     * and share.
     */
    public interface ClickListener{
        void newBiaoqian();
        void modeChenge(boolean mode);
        void refresh();
        void share();
    }



    @Override
    public Animator onCreateShowAnimator() {
        // Slides up from one content height below to 0 in 100 ms. getHeight is 0 before the view
        // has been laid out, and then there is no visible slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), "translationY", getContentView().getHeight(), 0);
        animator.setDuration(100);
        return animator;
    }

    @Override
    public Animator onCreateDismissAnimator() {
        // Reverse of the show animation: moves down by the content height over the same 100 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), "translationY", 0, getContentView().getHeight());
        animator.setDuration(100);
        return animator;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
