/*
 * Binds video entries to rows, showing a check box that mirrors each entry's checked flag and the
 * text from getChicun.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;

import java.util.List;

public class VideoInfoAdapter extends BaseQuickAdapter<VideoInfo, BaseViewHolder> {

    public VideoInfoAdapter(int resId, List<VideoInfo> data) {
        super(resId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, VideoInfo item) {
        CheckBox checkBox = helper.getView(R.id.cx);
        // This adapter attaches no change listener, so here the entry's flag is only read, never
        // written.
        checkBox.setChecked(item.isChecked());
        helper.setText(R.id.r4, item.getChicun());
    }
}
