/*
 * Lists VideoInfo entries for playback: each row shows a thumbnail, the file name with its type as
 * extension, and the formatted duration. setPlayPosition stores the current item's adapter
 * position and rebinds every row. Only the row at that position then shows view j3 and a blue_1
 * title; every other row gets a white_100 title.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;

import java.util.List;

public class PlayListAdapter extends BaseQuickAdapter<VideoInfo, BaseViewHolder> {
    /**
     * Starts at 0, so the first row is marked until setPlayPosition is called.
     */
    private int position;

    public PlayListAdapter(int layoutResId, @Nullable List<VideoInfo> data) {
        super(layoutResId, data);
    }

    public void setPlayPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, VideoInfo item) {
        ImageView icon = holder.getView(R.id.iy);
        // Only copied items get a thumbnail load, from the content URI when present, otherwise
        // from the path.
        if (item.getIsCopySuccess()) {
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                    .load(TextUtils.isEmpty(item.getUri()) ? (Object) item.getPath() : (Object) Uri.parse(item.getUri()))
                    .placeholder(R.drawable.jt)
                    .error(R.drawable.jt)
                    .into(icon);
        }
        // File name clip with type mp4 shows as clip.mp4.
        holder.setText(R.id.r4, item.getFileName()+"."+item.getType());
        holder.setText(R.id.rm, TimeUtils.formatPlayTime(item.getDuration()));
        holder.setVisible(R.id.j3, position == holder.getAdapterPosition());
        holder.setTextColorRes(R.id.r4, position == holder.getAdapterPosition() ?R.color.blue_1:R.color.white_100);
    }
}
