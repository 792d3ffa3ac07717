/*
 * Supplies ViewPager pages from a list of JiaochengInfo, one page per entry, each freshly inflated
 * with the entry's name and icon resource. instantiateItem adds the page to the container and
 * returns the view itself as the page key. This is why isViewFromObject can compare by identity
 * and destroyItem can remove that same object.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.JiaochengInfo;

import java.util.List;

public class JiaochengPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final List<JiaochengInfo> mData;
    private final Context mContext;

    public JiaochengPagerAdapter(Context context, List<JiaochengInfo> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // The count is read live from the list, so changing the list requires notifying the pager.
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // 条目显示的方法

    /**
     * 参 1：进行适配的容器
     * 参 2：进行适配的条目，就相当于当前显示的条目 在容器中的位置
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with a null parent means the page is attached only once, by the addView call
        // below.
        View item = View.inflate(mContext, R.layout.item_jiaocheng_pager, null);
        TextView tv = item.findViewById(R.id.r4);
        tv.setText(mData.get(position).getName());
        ImageView iv = item.findViewById(R.id.iy);
        iv.setImageResource(mData.get(position).getIconRes());
        // 把得到的视图 添加到ViewPager容器中
        container.addView(item);
        // 返回当前条目显示的视图
        return item;

    }

    // 销毁条目的方法
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
