/*
 * Binds recommended entries to rows, showing each entry's name and an icon whose source depends on
 * isAd.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.TuijianInfo;

import java.util.List;

public class TuijianAdapter extends BaseQuickAdapter<TuijianInfo, BaseViewHolder> {

    public TuijianAdapter(int resId, List<TuijianInfo> data) {
        super(resId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, TuijianInfo item) {
        // Ad entries carry a remote icon URL, which Glide loads asynchronously. Other entries
        // carry a local drawable resource id, which is set directly.
        if (item.isAd()) {
            Glide.with(getContext()).load(item.getIconUrl()).into(((ImageView)helper.getView(R.id.iy)));
        } else {
            helper.setImageResource(R.id.iy, item.getIcon());
        }
        helper.setText(R.id.r4, item.getName());
    }
}
