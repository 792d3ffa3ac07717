/*
 * Binds tab records to list rows. Each row gets a title, a favicon or a default image, a preview
 * bitmap, and a marker that shows only on the row at checkedPosition. No deletion happens here:
 * onItemDelete only forwards a position to the RemoveListener, if one is set.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;

import java.util.List;

public class TabAdapter extends BaseQuickAdapter<TabEntity, BaseViewHolder> {

    private RemoveListener removeListener;
    /**
     * Defaults to 0, so the first row carries the marker until a caller sets another position.
     */
    private int checkedPosition;

    public interface RemoveListener {

        void onItemDelete(int position);
    }

    public TabAdapter(int resId, List<TabEntity> data) {
        super(resId, data);
        addChildClickViewIds(R.id.iq);
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Only stores the index. Rows already bound keep their old marker state until they are bound
     * again.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, TabEntity item) {
        // A tab whose title is exactly about:blank shows the home_tab string resource instead of
        // that raw title.
        if (TextUtils.equals(item.getTitle(), "about:blank")) {
            helper.setText(R.id.r4, R.string.home_tab);
        } else {
            helper.setText(R.id.r4, item.getTitle());
        }

        if (item.getIcon() == null) {
            helper.setImageResource(R.id.iy, R.drawable.h7);
        } else {
            helper.setImageBitmap(R.id.iy, item.getIcon());
        }

        helper.setImageBitmap(R.id.im, item.getBitmap());
        helper.setVisible(R.id.s3, helper.getAdapterPosition() == checkedPosition);
    }

    public void onItemDelete(int position) {
        if (removeListener != null) {
            removeListener.onItemDelete(position);
        }
    }
}
