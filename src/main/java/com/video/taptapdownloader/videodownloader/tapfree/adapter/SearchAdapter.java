/*
 * Binds each SearchEntity to a row by setting its title into text view r4. Nothing else in the row
 * is changed, and the base quick adapter holds and manages the entity list.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntity;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<SearchEntity, BaseViewHolder> {
    public SearchAdapter(int layoutResId, @Nullable List<SearchEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, SearchEntity item) {
        holder.setText(R.id.r4, item.getTitle());
    }
}
