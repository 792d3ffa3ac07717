/*
 * Binds video entries to rows. Each row has a check box that writes back into its entry, a
 * thumbnail taken from the start of the video at the entry's URL, a formatted size, and a file
 * name with its extension. Glide loads the thumbnails with a pass-through transformation that only
 * adds to the cache key.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;

import java.security.MessageDigest;
import java.util.List;

public class VideoInfoAdapter2 extends BaseQuickAdapter<VideoInfo, BaseViewHolder> {

    public VideoInfoAdapter2(int resId, List<VideoInfo> data) {
        super(resId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, VideoInfo item) {
        CheckBox checkBox = helper.getView(R.id.cx);
        // Views are recycled, so a listener left from an earlier bind still points at that earlier
        // entry. Clearing it before setChecked stops the earlier entry's flag from being
        // overwritten with this entry's value.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener((button, isChecked) -> item.setChecked(isChecked));

        loadVideoScreenshot(item.getUrl(), helper.getView(R.id.iy));
        helper.setText(R.id.rh, TimeUtils.convertStorage(item.getSize(), true));
        // For a file name clip and a type mp4, this shows clip.mp4.
        helper.setText(R.id.r4, item.getFileName() + "." + item.getType());
    }

    public void loadVideoScreenshot(String url, ImageView imageView) {
        // Requests the frame at time 0 microseconds. OPTION_CLOSEST picks the frame nearest that
        // time rather than the nearest sync frame.
        RequestOptions requestOptions = RequestOptions.frameOf(0L);
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // Returns the bitmap unchanged. Mixing the package name and a fixed label into the disk
        // cache key keeps these cached frames apart from other Glide loads of the same URL.
        requestOptions.transform(new BitmapTransformation() {
            @Override
            public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    messageDigest.update((getContext().getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The same drawable serves as placeholder while loading and as the image shown when
        // decoding fails.
        Glide.with(getContext()).load(url).placeholder(R.drawable.jt).error(R.drawable.jt).apply(requestOptions).into(imageView);
    }
}
