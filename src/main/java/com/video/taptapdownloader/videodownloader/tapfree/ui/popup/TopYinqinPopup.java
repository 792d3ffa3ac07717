/*
 * Dropdown for choosing a search engine type. Each of six clickable rows maps to one
 * Constants.YINQIN_* value, which goes to ClickListener.refreshType before the popup dismisses. On
 * each show, the saved YINQIN_TYPE preference, defaulting to YINQIN_GOOGLE, decides which single
 * marker image is visible. The popup never writes that preference itself; acting on the choice is
 * left to the listener. The hf row is hidden unless BaseApp's first-info media type equals 2.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.ScaleConfig;

public class TopYinqinPopup extends BasePopupWindow implements View.OnClickListener {
    FrameLayout mFlYoutube;
    ImageView mIvBaidu;
    ImageView mIvBing;
    ImageView mIvDuckgo;
    ImageView mIvGoogle;
    ImageView mIvYahoo;
    ImageView mIvYoutube;
    public TopYinqinPopup(Context context) {
        super(context);
        setContentView(onCreateContentView());
        // The transparent color and the null background leave only the layout's own drawing
        // visible around the content.
        setPopupGravity(Gravity.START | Gravity.END);
        setOutSideDismiss(true);
        setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
        setBackground(null);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_search_engine_home);
        mFlYoutube = view.findViewById(R.id.hf);
        mIvBaidu = view.findViewById(R.id.ig);
        mIvBing = view.findViewById(R.id.in);
        mIvDuckgo = view.findViewById(R.id.is);
        mIvGoogle = view.findViewById(R.id.iw);
        mIvYahoo = view.findViewById(R.id.ji);
        mIvYoutube = view.findViewById(R.id.jk);
        // These are the row ids that onClick switches on; they differ from the marker image ids
        // found above.
        view.findViewById(R.id.h5).setOnClickListener(this);
        view.findViewById(R.id.gy).setOnClickListener(this);
        view.findViewById(R.id.h3).setOnClickListener(this);
        view.findViewById(R.id.hd).setOnClickListener(this);
        view.findViewById(R.id.gw).setOnClickListener(this);
        view.findViewById(R.id.hf).setOnClickListener(this);

        initView();

        return view;
    }

    private void initView() {
        // hf also has an onClick case, but it can't be tapped while hidden.
        if(BaseApp.getInstance().getFirstInfo().getMedia_type()!=2){
            mFlYoutube.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Row to value: gw BAIDU, gy BING, h3 DUCKGO, h5 GOOGLE, hd YAHOO, hf YOUTUBE.
        switch (view.getId()){
            case R.id.gw:
                if(clickListener!=null){
                    clickListener.refreshType(Constants.YINQIN_BAIDU);
                }
                break;
            case R.id.gy:
                if(clickListener!=null){
                    clickListener.refreshType(Constants.YINQIN_BING);
                }
                break;
            case R.id.h3:
                if(clickListener!=null){
                    clickListener.refreshType(Constants.YINQIN_DUCKGO);
                }
                break;
            case R.id.h5:
                if(clickListener!=null){
                    clickListener.refreshType(Constants.YINQIN_GOOGLE);
                }
                break;
            case R.id.hd:
                if(clickListener!=null){
                    clickListener.refreshType(Constants.YINQIN_YAHOO);
                }
                break;
            case R.id.hf:
                if(clickListener!=null){
                    clickListener.refreshType(Constants.YINQIN_YOUTUBE);
                }
                break;
        }
        // Runs for every tap, with or without a listener.
        dismiss();
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        // A stored value that matches no constant leaves every marker INVISIBLE.
        int type = PreData.getDB(getContext(),"YINQIN_TYPE",Constants.YINQIN_GOOGLE);
        mIvGoogle.setVisibility(type==Constants.YINQIN_GOOGLE?View.VISIBLE:View.INVISIBLE);
        mIvBing.setVisibility(type==Constants.YINQIN_BING?View.VISIBLE:View.INVISIBLE);
        mIvDuckgo.setVisibility(type==Constants.YINQIN_DUCKGO?View.VISIBLE:View.INVISIBLE);
        mIvYahoo.setVisibility(type==Constants.YINQIN_YAHOO?View.VISIBLE:View.INVISIBLE);
        mIvBaidu.setVisibility(type==Constants.YINQIN_BAIDU?View.VISIBLE:View.INVISIBLE);
        mIvYoutube.setVisibility(type==Constants.YINQIN_YOUTUBE?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void showPopupWindow(int x, int y) {
        super.showPopupWindow(x, y);
        int type = PreData.getDB(getContext(),"YINQIN_TYPE",Constants.YINQIN_GOOGLE);
        mIvGoogle.setVisibility(type==Constants.YINQIN_GOOGLE?View.VISIBLE:View.INVISIBLE);
        mIvBing.setVisibility(type==Constants.YINQIN_BING?View.VISIBLE:View.INVISIBLE);
        mIvDuckgo.setVisibility(type==Constants.YINQIN_DUCKGO?View.VISIBLE:View.INVISIBLE);
        mIvYahoo.setVisibility(type==Constants.YINQIN_YAHOO?View.VISIBLE:View.INVISIBLE);
        mIvBaidu.setVisibility(type==Constants.YINQIN_BAIDU?View.VISIBLE:View.INVISIBLE);
        mIvYoutube.setVisibility(type==Constants.YINQIN_YOUTUBE?View.VISIBLE:View.INVISIBLE);
    }



    /**
     * Receives one Constants.YINQIN_* value per tapped row.
     */
    public interface ClickListener{
        void refreshType(int type);
    }
    private ClickListener clickListener;
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }



    @Override
    public Animation onCreateShowAnimation() {
        // Scales from the top-left toward the bottom-right over 200 ms; the dismiss animation runs
        // the reverse direction over the same 200 ms.
        Animation animation = AnimationHelper.asAnimation()
                .withScale(new ScaleConfig().from(Direction.LEFT, Direction.TOP).to(Direction.RIGHT,Direction.BOTTOM))
                .toShow();
        animation.setDuration(200);
        return animation;
    }

    @Override
    public Animation onCreateDismissAnimation() {
        Animation animation = AnimationHelper.asAnimation()
                .withScale(new ScaleConfig().from(Direction.RIGHT, Direction.BOTTOM).to(Direction.LEFT,Direction.TOP))
                .toDismiss();
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
