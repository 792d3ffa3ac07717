/*
 * Lists the saved CollEntity rows, highest Id first, and lets the user open, share, copy, delete
 * or edit each one. initView builds the adapter and registers this screen on EventBus, and
 * initEvent then loads the rows from the greenDAO session and hands them to that adapter, so it
 * relies on initView having run first. Tapping a row posts a LoadUrlEvent and closes the screen,
 * while the row's child view opens a popup of options. Editing is a round trip: the row index is
 * stored in editPosition, EditCollActivity is started, and the EditPageEvent it posts back is
 * applied to that row in refreshEvent.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.CollListAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntityDao;
import com.video.taptapdownloader.videodownloader.tapfree.event.EditPageEvent;
import com.video.taptapdownloader.videodownloader.tapfree.event.LoadUrlEvent;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.ScaleConfig;

public class CollListActivity extends BaseActivity {

    /**
     * Found in initView. It holds a LinearLayoutManager, so rows stack vertically in Id-descending
     * order.
     */
    RecyclerView mRvList;
  
    private CollListAdapter collListAdapter;
    /**
     * The index of the row whose edit screen was opened last. refreshEvent reads it to know which
     * row the returned title and URL belong to, and it stays 0 until an edit is started.
     */
    private int editPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coll_list;
    }

    @Override
    public void initView() {
        mRvList = findViewById(R.id.na);
        // Registered here and unregistered in onDestroy. Without it refreshEvent would never
        // receive the EditPageEvent from EditCollActivity.
        EventBus.getDefault().register(this);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        // Created with no data. initEvent fills it later through setNewInstance.
        collListAdapter = new CollListAdapter(this, R.layout.item_history_bookmark, null);
        mRvList.setAdapter(collListAdapter);
        // The empty layout shows whenever the adapter holds no rows, for example before the query
        // returns or after the last row is deleted.
        collListAdapter.setEmptyView(R.layout.layout_empty_history_coll);
        initListener();
    }

    private void initListener() {
        collListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The load-and-close step is inside the callback given to show_INTERSTIAL, so it runs
            // only when AppManage calls that callback.
            AppManage.getInstance(this).show_INTERSTIAL(this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    // position is the one captured at click time, and getItem(position) supplies
                    // the URL that is posted.
                    EventBus.getDefault().post(new LoadUrlEvent(collListAdapter.getItem(position).getUrl()));
                    // Closes this screen after posting, returning to whichever screen handles
                    // LoadUrlEvent.
                    onBackPressed();
                }
            });

        });
        collListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only a click on this child view opens the options popup; clicks on other child views
            // are ignored.
            if (view.getId() == R.id.it) {
                int[] location = new int[2];
                // The popup is shown at the tapped view's on-screen x and y, with gravity START.
                view.getLocationOnScreen(location);
                QuickPopupBuilder.with(CollListActivity.this)
                        .contentView(R.layout.dialog_bookmark_options)
                        .config(new QuickPopupConfig()
                                .withClick(R.id.r6, v -> {
                                    // This uses the two-argument LoadUrlEvent with true, unlike
                                    // the plain row click, and then closes the screen the same
                                    // way.
                                    EventBus.getDefault().post(new LoadUrlEvent(collListAdapter.getItem(position).getUrl(), true));
                                    onBackPressed();
                                }, true)
                                .withClick(R.id.rg, v -> onShare(collListAdapter.getItem(position).getUrl(), collListAdapter.getItem(position).getTitle()), true)
                                .withClick(R.id.qs, v -> {
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The URL is put on the clipboard as a raw Uri clip under the
                                    // label "Label", not as plain text.
                                    ClipData clipData = ClipData.newRawUri("Label", Uri.parse(collListAdapter.getItem(position).getUrl()));
                                    cm.setPrimaryClip(clipData);
                                    ToastUtil.showToast(getString(R.string.copy_success));
                                }, true)
                                .withClick(R.id.qr, v -> {
                                    // The entity is read before removeAt, because after removal
                                    // the same position points at the next row.
                                    CollEntity entity = collListAdapter.getItem(position);
                                    // The row leaves the list at once. The database delete runs
                                    // afterwards inside the Observable below, so the UI does not
                                    // wait for it.
                                    collListAdapter.removeAt(position);
                                    Observable.create((ObservableOnSubscribe<String>) emitter -> {
                                        try {
                                            BaseApp.getInstance().getDaoSession().getCollEntityDao().delete(entity);
                                            emitter.onNext("success");
                                            emitter.onComplete();
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }

                                    }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<String>(null, true) {
                                        @Override
                                        public void onNext(String s) {
                                            super.onNext(s);
                                        }
                                    });

                                }, true)
                                .withClick(R.id.qx, (v) -> {
                                    // Stored before the edit screen starts so refreshEvent can
                                    // find this row when the result comes back.
                                    editPosition = position;
                                    // Title and URL go out under INTENT_KEY1 and INTENT_KEY2, the
                                    // keys EditCollActivity.initEvent reads to pre-fill its
                                    // fields.
                                    CollListActivity.this.startActivity(new Intent(CollListActivity.this, EditCollActivity.class)
                                            .putExtra("INTENT_KEY1", collListAdapter.getItem(position).getTitle())
                                            .putExtra("INTENT_KEY2", collListAdapter.getItem(position).getUrl()));
                                }, true)
                                .backgroundColor(R.color.transparent).outSideDismiss(true)
                                .background(null).gravity(Gravity.START)
                                .withShowAnimation(AnimationHelper.asAnimation()
                                        .withScale(new ScaleConfig()
                                                .from(Direction.RIGHT, Direction.TOP)
                                                .to(Direction.LEFT, Direction.BOTTOM)
                                        )
                                        .toShow(new AnimationHelper.OnAnimationCreateListener() {
                                            @Override
                                            public void onAnimationCreated(@NonNull Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationCreateFinish(@NonNull AnimationSet set) {
                                                super.onAnimationCreateFinish(set);
                                                // The show animation is forced to 100 ms once the
                                                // set is built. The dismiss animation below does the
                                                // same.
                                                set.setDuration(100);
                                            }
                                        })
                                )
                                .withDismissAnimation(AnimationHelper.asAnimation()
                                        .withScale(new ScaleConfig()
                                                .from(Direction.LEFT, Direction.BOTTOM)
                                                .to(Direction.RIGHT, Direction.TOP)
                                        ).toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                                            @Override
                                            public void onAnimationCreated(@NonNull Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationCreateFinish(@NonNull AnimationSet set) {
                                                super.onAnimationCreateFinish(set);
                                                set.setDuration(100);
                                            }
                                        }))
                        )
                        .show(location[0], location[1]);
            }
        });
    }

    @Override
    public void initEvent() {
        // orderDesc on Id puts the newest rows first, so ids 1, 2 and 3 display as 3, 2, 1.
        Observable.create(
                (ObservableOnSubscribe<List<CollEntity>>) emitter -> {
                    emitter.onNext(BaseApp.getInstance().getDaoSession().getCollEntityDao().queryBuilder()
                            .orderDesc(CollEntityDao.Properties.Id).list());
                    emitter.onComplete();
                }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<List<CollEntity>>(null, true) {
            @Override
            public void onNext(List<CollEntity> collEntities) {
                super.onNext(collEntities);
                // setNewInstance replaces the adapter's whole list with the query result.
                collListAdapter.setNewInstance(collEntities);
            }
        });

    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the adapter update needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(EditPageEvent event) {
        // The adapter's row object is changed in place, redrawn with notifyItemChanged, and then
        // written back.
        collListAdapter.getItem(editPosition).setUrl(event.getUrl());
        collListAdapter.getItem(editPosition).setTitle(event.getTitle());
        collListAdapter.notifyItemChanged(editPosition);
        // insertOrReplace writes by primary key. The row loaded from the database keeps its Id, so
        // the stored record is overwritten rather than duplicated.
        BaseApp.getInstance().getDaoSession().getCollEntityDao().insertOrReplace(collListAdapter.getItem(editPosition));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no EditPageEvent reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
