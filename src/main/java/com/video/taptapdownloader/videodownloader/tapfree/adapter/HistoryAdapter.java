/*
 * Binds a mixed history list in which view type 0 rows are headers and type 1 rows are entries.
 * Each HistoryEneity's item type decides which of the two layouts registered in the constructor is
 * inflated, and convert then branches on the holder's type. Header rows show the entry's time
 * formatted by TimeUtils for the context's language. Entry rows show title, URL and an icon from
 * FaviconService's cached path, or else a bundled drawable matched by the URL's main host. Taps on
 * view it reach the adapter's child click listener.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.favicon.FaviconService;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.UrlUtils;

import java.util.List;

public class HistoryAdapter extends BaseMultiItemQuickAdapter<HistoryEneity, BaseViewHolder> {
    Activity activity;

    public HistoryAdapter(@Nullable List<HistoryEneity> data, Activity activity) {
        super(data);
        this.activity = activity;
        // Types 0 and 1 must match the item types the entities report; an entity reporting any
        // other value has no layout registered here.
        addItemType(0, R.layout.item_history_header);
        addItemType(1, R.layout.item_history_bookmark);
        addChildClickViewIds(R.id.it);
    }


    @Override
    public void convert(BaseViewHolder holder, HistoryEneity item) {
        // Branching on the holder's view type rather than on item fields keeps the binding in step
        // with the layout that was actually inflated.
        if (holder.getItemViewType() == 0) {
            holder.setText(R.id.r4, TimeUtils.getStrTimeLanguage(getContext(), item.getTime()));
        } else {
            holder.setText(R.id.r4, item.getTitle());
            holder.setText(R.id.rq, item.getUrl());
            String faviconPath = FaviconService.getFavicon(getContext(), item.getUrl());
            ImageView icon = holder.getView(R.id.iy);
            // With no cached favicon, a bundled drawable is picked by main host. Other hosts, or a
            // null host, leave the icon empty, clear of a recycled row's image or load.
            if (TextUtils.isEmpty(faviconPath)) {
                Glide.with(getContext()).clear(icon);
                icon.setImageDrawable(null);
                String host = UrlUtils.getMainHost(item.getUrl());
                if (host != null) {
                    // Only an exact, case-sensitive match on one of these eight host strings
                    // selects a drawable.
                    switch (host) {
                        case "youtube.com":
                            icon.setImageResource(R.drawable.hk);
                            break;
                        case "dailymotion.com":
                            icon.setImageResource(R.drawable.hd);
                            break;
                        case "facebook.com":
                            icon.setImageResource(R.drawable.he);
                            break;
                        case "instagram.com":
                            icon.setImageResource(R.drawable.hf);
                            break;
                        case "tumblr.com":
                            icon.setImageResource(R.drawable.hg);
                            break;
                        case "twitch.tv":
                            icon.setImageResource(R.drawable.hh);
                            break;
                        case "twitter.com":
                            icon.setImageResource(R.drawable.hi);
                            break;
                        case "vimeo.com":
                            icon.setImageResource(R.drawable.hj);
                            break;
                    }
                }
            } else {
                // A failed load of this path shows h_; the host drawables are used only when the
                // path is null or empty.
                Glide.with(getContext()).load(faviconPath).error(R.drawable.h_).into(icon);
            }
        }
    }

    /**
     * Has no body, so calling it changes nothing.
     */
    public void destory() {

    }
}
