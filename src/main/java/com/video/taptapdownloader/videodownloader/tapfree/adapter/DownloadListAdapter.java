/*
 * Renders VideoInfo rows in one of two modes chosen by isEd. In finished mode a row shows size,
 * duration, lock state and either view it or a selection checkbox. In progress mode it shows a
 * progress bar or byte count, speeds and a start/pause control. The owner picks the mode with
 * setEd and toggles selection with startCancelEdit, which rebinds every row. Thumbnails come from
 * the copied file's content URI or path when the copy succeeded, otherwise from a file named after
 * the video in the app's external Movies directory.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;
import com.video.taptapdownloader.videodownloader.tapfree.view.WordImageView;

import java.io.File;
import java.util.List;

public class DownloadListAdapter extends BaseQuickAdapter<VideoInfo, BaseViewHolder> {
    /**
     * Selects between the two row modes; setEd does not rebind, so a change shows only on rows
     * bound afterwards or after the caller notifies the adapter.
     */
    boolean isEd;
    /**
     * Read only in finished mode: true shows checkbox cx in place of view it on every row.
     */
    boolean isEdit;

    public DownloadListAdapter(int layoutResId, @Nullable List<VideoInfo> data) {
        super(layoutResId, data);
        // Both views report taps through the adapter's child click listener; isEdit decides which
        // of the two is visible in finished mode.
        addChildClickViewIds(R.id.it);
        addChildClickViewIds(R.id.cx);
    }

    public void setEd(boolean ed) {
        isEd = ed;
    }

    /**
     * The rebind is needed because the visibility of it and cx is only computed inside convert.
     */
    public void startCancelEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, VideoInfo item) {
        holder.setText(R.id.r4, item.getFileName());
        // In finished mode the visibility of rm is set again below from the duration, overriding
        // this.
        holder.setVisible(R.id.rm, isEd);
        holder.setVisible(R.id.jf, !isEd);
        ImageView icon = holder.getView(R.id.iy);
        // Casting both branches to Object lets one load call take either a Uri, when a URI string
        // exists, or the plain path string.
        if (item.getIsCopySuccess()) {
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                    .load(TextUtils.isEmpty(item.getUri()) ? (Object) item.getPath() : (Object) Uri.parse(item.getUri()))
                    .placeholder(R.drawable.jt)
                    .error(R.drawable.jt)
                    .into(icon);
        } else {
            icon.setScaleType(ImageView.ScaleType.CENTER);
            // The thumbnail is looked up at the Movies directory plus fileName.type, so fileName
            // clip and type mp4 give clip.mp4; if getExternalFilesDir returns null, File treats
            // the name as relative.
            File moviesDir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            Glide.with(getContext())
                    .load(Uri.fromFile(new File(moviesDir, item.getFileName()+"."+item.getType())))
                    .placeholder(R.drawable.jt)
                    .error(R.drawable.jt)
                    .into(icon);
        }
        if (isEd) {
            holder.setVisible(R.id.j2, !item.getIsLocked());
            TextView titleView = holder.getView(R.id.r4);
            titleView.setMaxLines(2);
            holder.setText(R.id.ri, TimeUtils.convertStorage(item.getSize(), true));
            holder.setVisible(R.id.it, !isEdit);
            holder.setVisible(R.id.cx, isEdit);
            holder.setVisible(R.id.rm, item.getDuration() > 0);
            holder.setText(R.id.rm, TimeUtils.formatPlayTime(item.getDuration()));
            CheckBox checkBox = holder.getView(R.id.cx);
            // Detaching the listener before setChecked stops the state restored on a recycled
            // checkbox from being written into the item it was previously bound to; a new listener
            // then tracks this item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.setChecked(isChecked));
        } else {
            // Each field is reset first because the holder may be recycled from another download's
            // row; the branches below fill in only what applies.
            holder.setVisible(R.id.cx, false);
            holder.setText(R.id.rj, "");
            holder.setText(R.id.rh, "");
            holder.<ProgressBar>getView(R.id.mh).setProgress(0);
            holder.<ProgressBar>getView(R.id.mh).setSecondaryProgress(0);
            holder.setGone(R.id.ja, true);
            // A negative total size shows text rh instead of the progress bar; zero or more shows
            // the bar.
            holder.setVisible(R.id.rh, item.getAllSize() < 0);
            holder.setVisible(R.id.mh, item.getAllSize() >= 0);
            if (item.getIsDownloadFailed()) {
                holder.setText(R.id.ri, R.string.download_failed);
            } else {
                if (item.isStartDownload()) {
                    // With the stored DOANLOAD_WIFI preference on and no Wi-Fi connection, an
                    // active download shows the wait text instead of progress and speeds.
                    if (PreData.getDB(BaseApp.getInstance(), "DOANLOAD_WIFI", false) && !CommonUtils.isWIFINetwork(BaseApp.getInstance())) {
                        holder.setText(R.id.ri, R.string.wait_wifi);
                    } else {
                        if (item.getAllSize() > 0) {
                            ProgressBar progressBar = holder.getView(R.id.mh);
                            // Percent is computed with multiplication before division to keep
                            // integer precision: 30 MB done of 120 MB gives 30*100/120 = 25. The
                            // primary bar uses getDownloadSizeNormal, the secondary
                            // getDownloadSize.
                            progressBar.setProgress((int) ((item.getDownloadSizeNormal() * 100) / item.getAllSize()));
                            progressBar.setSecondaryProgress((int) ((item.getDownloadSize() * 100) / item.getAllSize()));
                        } else {
                            holder.setText(R.id.rh, CommonUtils.humanReadableBytes(item.getDownloadSize(), false));
                        }
                        holder.setGone(R.id.ja, false);
                        // Text ri gets the normal speed and rj the extra speed, each formatted by
                        // humanReadableBytes with /s appended.
                        holder.setText(R.id.ri, CommonUtils.humanReadableBytes(item.getDownloadSpeedNormal(), false) + "/s");
                        holder.setText(R.id.rj, "+" + CommonUtils.humanReadableBytes(item.getDownloadSpeedPro(), false) + "/s" + getContext().getString(R.string.already_speed));
                    }
                } else {
                    holder.setText(R.id.ri, R.string.download_wait);
                }
            }
            // Both controls are WordImageViews, so image and label are set on every bind to cover
            // recycled rows.
            holder.setImageResource(R.id.it, R.drawable.gr);
            holder.<WordImageView>getView(R.id.it).setWord(R.string.label_delete);
            if (item.isStartDownload()) {
                holder.setImageResource(R.id.jf, R.drawable.je);
                holder.<WordImageView>getView(R.id.jf).setWord(R.string.label_pause);
            } else {
                holder.setImageResource(R.id.jf, R.drawable.jf);
                holder.<WordImageView>getView(R.id.jf).setWord(R.string.label_start);
            }
        }
        if (!isEd) return;
        // The last row gets a dp_50 bottom margin and every other row is reset to zero, since a
        // recycled holder may carry the margin from an earlier last position. The cast holds only
        // when n1 is the row's root view, as only the root carries RecyclerView layout params.
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getView(R.id.n1).getLayoutParams();
            layoutParams.setMargins(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.dp_50));
            holder.getView(R.id.n1).setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getView(R.id.n1).getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.getView(R.id.n1).setLayoutParams(layoutParams);
        }
    }
}
