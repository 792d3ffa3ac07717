/*
 * Tutorial pager of four pages, or five when the app's first-info media type is 2, with a previous
 * arrow and a next button. Page changes hide the arrow on the first page and relabel next on the
 * last page, where pressing next acts like the back key. The first time the user leaves, a stored
 * flag is set and, after an interstitial, FirstStartActivity is opened.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pesonal.adsdk.AppManage;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.JiaochengPagerAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.JiaochengInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import java.util.ArrayList;

public class JiaochengActivity extends BaseActivity implements View.OnClickListener {

    ViewPager mPagerView;
    ImageView mIvpre;
    TextView mNextView;
    private JiaochengPagerAdapter jiaochengPagerAdapter;

    @Override
    public void initView() {
        mPagerView = findViewById(R.id.s7);
        mIvpre = findViewById(R.id.j6);
        mNextView = findViewById(R.id.r7);
        mIvpre.setOnClickListener(this);
        mNextView.setOnClickListener(this);
    }

    @Override
    public void initEvent() {
        ArrayList<JiaochengInfo> list = new ArrayList<>();
        list.add(new JiaochengInfo(getString(R.string.jiaocheng_1), R.drawable.ht));
        list.add(new JiaochengInfo(getString(R.string.jiaocheng_2), R.drawable.hu));
        list.add(new JiaochengInfo(getString(R.string.jiaocheng_3), R.drawable.hv));
        list.add(new JiaochengInfo(getString(R.string.jiaocheng_4), R.drawable.hw));
        // The fifth page is added only when getMedia_type() returns exactly 2, so getCount() is 4
        // or 5.
        if (BaseApp.getInstance().getFirstInfo().getMedia_type() == 2) {
            list.add(new JiaochengInfo(getString(R.string.jiaocheng_5), R.drawable.hx));
        }
        jiaochengPagerAdapter = new JiaochengPagerAdapter(this, list);
        mPagerView.setAdapter(jiaochengPagerAdapter);
        mPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    mIvpre.setVisibility(View.GONE);
                } else {
                    mIvpre.setVisibility(View.VISIBLE);
                }
                if (position == jiaochengPagerAdapter.getCount() - 1) {
                    mNextView.setText(R.string.success);
                } else {
                    mNextView.setText(R.string.next);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is stored before the ad, so only the first exit shows the interstitial and
        // opens FirstStartActivity. super.onBackPressed runs in both cases, so this activity
        // finishes right away and FirstStartActivity is started later, from the callback.
        if (!PreData.getDB(JiaochengActivity.this, "IS_YINDAO", false)) {
            PreData.putDB(JiaochengActivity.this, "IS_YINDAO", true);
            AppManage.getInstance(JiaochengActivity.this).show_INTERSTIAL(JiaochengActivity.this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    startActivity(new Intent(JiaochengActivity.this, FirstStartActivity.class));
                }
            });

        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.j6) {
            int position = mPagerView.getCurrentItem();
            // Previous stops at page 0. Next below moves forward until the last page, where it
            // calls onBackPressed, so finishing the tutorial follows the same first-exit path as
            // the back key.
            if (position > 0) {
                mPagerView.setCurrentItem(position - 1, true);
            }

        } else if (id == R.id.r7) {
            int position = mPagerView.getCurrentItem();
            if (position < jiaochengPagerAdapter.getCount() - 1) {
                mPagerView.setCurrentItem(position + 1, true);
            } else {
                onBackPressed();
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_jiaocheng;
    }
}
