/*
 * Shows a list of plain strings: each row gets its string as text and the same fixed drawable iz
 * in its image view, with no per-item state kept.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;

import java.util.List;

public class HotAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HotAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.r4, item);
        holder.setImageResource(R.id.iy, R.drawable.iz);
    }
}
