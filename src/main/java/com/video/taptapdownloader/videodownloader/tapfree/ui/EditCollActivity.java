/*
 * Edits the title and URL of one saved entry. initEvent fills the fields from INTENT_KEY1 and
 * INTENT_KEY2, the keys CollListActivity sends. Tapping the toolbar's right text posts an
 * EditPageEvent, which CollListActivity.refreshEvent applies to the row it opened, and then closes
 * the screen. initView also asks AppManage for a native ad in the ads1 view.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.gms.ads.nativead.NativeAd;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.nativ_Listner;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Inflate_ADS;
import com.video.taptapdownloader.videodownloader.tapfree.event.EditPageEvent;
import com.video.taptapdownloader.videodownloader.tapfree.view.BaseTopBar;

import org.greenrobot.eventbus.EventBus;

public class EditCollActivity extends BaseActivity {

    EditText mEtAddress;
    EditText mEtName;
    BaseTopBar mToolbar;


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_coll_list;
    }

    @Override
    public void initView() {
        AppManage.getInstance(this).nativeAd(findViewById(R.id.ads1), new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(EditCollActivity.this).inflate_NATIV_ADMOB(nativeAd, findViewById(R.id.ads1));
            }
        });
        mEtAddress = findViewById(R.id.f0);
        mEtName = findViewById(R.id.f3);
        mToolbar = findViewById(R.id.q6);
        mToolbar.setBaTextListener(new BaseTopBar.BaTextListener() {
            @Override
            public void barRightTextClick() {
                String name = mEtName.getText().toString();
                String address = mEtAddress.getText().toString();
                // Both fields must be non-empty. If either is empty, nothing is posted and the
                // screen stays open.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
                    // The address is passed first and the name second.
                    EventBus.getDefault().post(new EditPageEvent(address, name));
                    onBackPressed();
                }
            }

            @Override
            public void barLeftTextClick() {

            }
        });
    }


    @Override
    public void initEvent() {
        String titleOld = getIntent().getStringExtra("INTENT_KEY1");
        String urlOld = getIntent().getStringExtra("INTENT_KEY2");
        // initEvent uses mEtName and mEtAddress, so it relies on initView having found them first.
        mEtName.setText(titleOld);
        mEtAddress.setText(urlOld);
    }
}
