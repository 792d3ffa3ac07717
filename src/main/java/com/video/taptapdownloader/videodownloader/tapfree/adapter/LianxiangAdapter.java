/*
 * Binds HistoryEneity entries to single-layout rows showing title and URL, with view it hidden.
 * The icon comes from FaviconService's cached path or, when there is none, a bundled drawable
 * chosen by the URL's main host. No child click ids are registered, so taps reach only the item
 * click listener.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.favicon.FaviconService;
import com.video.taptapdownloader.videodownloader.tapfree.utils.UrlUtils;

import java.util.List;

public class LianxiangAdapter extends BaseQuickAdapter<HistoryEneity, BaseViewHolder> {

    public LianxiangAdapter(int layoutResId, @Nullable List<HistoryEneity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, HistoryEneity item) {
        holder.setText(R.id.r4, item.getTitle());
        holder.setText(R.id.rq, item.getUrl());
        // Hidden on every bind, so rows built from a layout containing it never show that view.
        holder.setVisible(R.id.it, false);
        String faviconPath = FaviconService.getFavicon(getContext(), item.getUrl());
        ImageView icon = holder.getView(R.id.iy);
        // A null or empty favicon path falls back to matching the main host. Unlisted hosts, and a
        // null host, leave the icon empty, clear of a recycled row's image or load.
        if (TextUtils.isEmpty(faviconPath)) {
            Glide.with(getContext()).clear(icon);
            icon.setImageDrawable(null);
            String host = UrlUtils.getMainHost(item.getUrl());
            if (host != null) {
                // A drawable is set only on an exact, case-sensitive match with one of these eight
                // host strings.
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
            // A failed load of this path shows h_; the host switch applies only to a null or empty
            // path.
            Glide.with(getContext()).load(faviconPath).error(R.drawable.h_).into(icon);
        }
    }
}
