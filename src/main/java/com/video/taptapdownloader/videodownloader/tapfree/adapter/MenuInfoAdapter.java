/*
 * Binds MenuInfo entries to rows with an icon and a name. A non-zero text colour on the item is
 * applied as given; zero means none was set, and the row uses black_100.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.MenuInfo;

import java.util.List;

public class MenuInfoAdapter extends BaseQuickAdapter<MenuInfo, BaseViewHolder> {
    private boolean isHome;
    private boolean isPc;
    private boolean isColl;

    public MenuInfoAdapter(int layoutResId, @Nullable List<MenuInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, MenuInfo item) {
        holder.getAdapterPosition();
        holder.setImageResource(R.id.iy, item.getIconId());
        holder.setText(R.id.r4, item.getName());
        // The value goes to setTextColor as a colour, not a resource id, and the else branch
        // resets a recycled row that earlier had a custom colour.
        if (item.getTextColor() != 0){
            holder.setTextColor(R.id.r4, item.getTextColor());
        }else {
            holder.setTextColor(R.id.r4,ContextCompat.getColor(getContext(),R.color.black_100));
        }
    }
}
