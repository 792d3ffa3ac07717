/*
 * Bottom-anchored popup that shows five fixed shortcut entries in a four-column grid. Tapping an
 * entry passes a hard-coded address for it to the registered ClickListener's loadUrl, then
 * dismisses. The close image only dismisses. The handler keys on the tapped position rather than
 * on the MenuInfo, so the order of entries in the list and the position branches must stay
 * aligned.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.MenuInfoAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.entity.MenuInfo;

import java.util.ArrayList;

import razerdp.basepopup.BasePopupWindow;

public class YoutubePopup extends BasePopupWindow {

    ImageView mClose;
    RecyclerView mRcView;

    private MenuInfoAdapter menuInfoAdapter;
    private ArrayList<MenuInfo> list;

    /**
     * Null until setClickListener is called. Each branch checks it, so a tap with no listener
     * still dismisses.
     */
    private ClickListener clickListener;

    public interface ClickListener {
        void loadUrl(String url);
    }

    public YoutubePopup(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.dialog_youtube);
        mClose = contentView.findViewById(R.id.ip);
        mRcView = contentView.findViewById(R.id.mt);

        mClose.setOnClickListener(view -> dismiss());
        initView();
        return contentView;
    }

    private void initView() {
        // Four columns for five entries gives a full first row and a second row holding one item.
        mRcView.setLayoutManager(new GridLayoutManager(getContext(),4));

        // Index 0 through 4 here is what the click handler tests as position, so inserting or
        // reordering entries needs the same change there.
        list = new ArrayList<>();
        list.add(new MenuInfo(getContext().getString(R.string.tuijian_fb), R.drawable.ji));
        list.add(new MenuInfo(getContext().getString(R.string.tuijian_ins), R.drawable.jj));
        list.add(new MenuInfo(getContext().getString(R.string.tuijian_dai), R.drawable.jh));
        list.add(new MenuInfo(getContext().getString(R.string.tuijian_twitter), R.drawable.jk));
        list.add(new MenuInfo(getContext().getString(R.string.tuijian_vimeo), R.drawable.jl));

        menuInfoAdapter = new MenuInfoAdapter(R.layout.item_youtube_dialog, list);
        mRcView.setAdapter(menuInfoAdapter);

        // A position outside 0 to 4 matches no branch, so nothing is loaded but the popup still
        // closes.
        menuInfoAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(position == 0){
                if(clickListener != null){
                    clickListener.loadUrl("https://www.facebook.com");
                }
            }else if(position == 1){
                if(clickListener != null){
                    clickListener.loadUrl("https://www.instagram.com");
                }
            }else if(position == 2){
                if(clickListener != null){
                    clickListener.loadUrl("https://www.dailymotion.com");
                }
            }else if(position == 3){
                if(clickListener != null){
                    clickListener.loadUrl("https://mobile.twitter.com");
                }
            }else if(position == 4){
                if(clickListener != null){
                    clickListener.loadUrl("https://vimeo.com/watch");
                }
            }

            dismiss();

        });

    }

    public void setClickListener(YoutubePopup.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Animator onCreateShowAnimator() {
        // Slides the panel up from one content height below its resting place to 0 in 100 ms; the
        // dismiss animator reverses it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), View.TRANSLATION_Y, getContentView().getHeight(), 0);
        animator.setDuration(100);
        return animator;
    }

    @Override
    public Animator onCreateDismissAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), View.TRANSLATION_Y, 0, getContentView().getHeight());
        animator.setDuration(100);
        return animator;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
