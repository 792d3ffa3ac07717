/*
 * Shows browsing history as one flat list of entry rows grouped under day header rows, read from
 * the greenDAO history table newest first. initView sets up the adapter with an empty list and its
 * listeners, and initEvent loads and groups the rows, then hands them to the adapter. Rows are
 * told apart by item type: entries are set to 1, and headers are never given a type. Tapping an
 * entry, or choosing open in its options popup, posts a LoadUrlEvent on EventBus and goes back.
 * The popup can also share, copy, delete one entry or clear everything, updating the adapter first
 * and the database after.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pesonal.adsdk.AppManage;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.HistoryAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneityDao;
import com.video.taptapdownloader.videodownloader.tapfree.event.LoadUrlEvent;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.ScaleConfig;

public class HistoryListActivity extends BaseActivity {
    /**
     * Holds headers and entries in one list, so every position used below indexes that mixed list,
     * not the database rows.
     */
    private HistoryAdapter historyAdapter;
    RecyclerView mRvList;

    @Override
    public void initView() {
        mRvList = findViewById(R.id.na);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter(new ArrayList<HistoryEneity>(), HistoryListActivity.this);
        mRvList.setAdapter(historyAdapter);
        // The empty view stays visible while no rows are set, including when the table is empty,
        // because initEvent then emits nothing.
        historyAdapter.setEmptyView(R.layout.layout_empty_history_coll);
        initListener();
    }

    private void initListener() {
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The tap is acted on only inside the interstitial callback. The position is read
                // when the callback fires, not when the tap happened.
                AppManage.getInstance(HistoryListActivity.this).show_INTERSTIAL(HistoryListActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // Only entry rows (type 1) load a URL; a tap on a day header shows the
                        // interstitial and then does nothing.
                        if (historyAdapter.getItemViewType(position) == 1) {
                            EventBus.getDefault().post(new LoadUrlEvent(historyAdapter.getItem(position).getUrl()));
                            // Goes back to the previous screen after the URL has been posted.
                            onBackPressed();
                        }
                    }
                });


            }
        });
        historyAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the R.id.it child opens the options popup; the view's on-screen coordinates
                // anchor it.
                if (view.getId() == R.id.it) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    QuickPopupBuilder.with(HistoryListActivity.this)
                            .contentView(R.layout.dialog_history_options)
                            .config(new QuickPopupConfig()
                                    .withClick(R.id.r6, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Posts the same event as a row tap, but built with
                                            // the extra true argument, then leaves the screen.
                                            EventBus.getDefault().post(new LoadUrlEvent(historyAdapter.getItem(position).getUrl(), true));
                                            onBackPressed();
                                        }
                                    }, true)
                                    .withClick(R.id.rg, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onShare(historyAdapter.getItem(position).getUrl(), historyAdapter.getItem(position).getTitle());
                                        }
                                    }, true)
                                    .withClick(R.id.qs, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            // The URL is parsed and stored as a raw URI clip, not
                                            // as plain text.
                                            ClipData clip = ClipData.newRawUri("Label", Uri.parse(historyAdapter.getItem(position).getUrl()));
                                            clipboard.setPrimaryClip(clip);
                                            ToastUtil.showToast(getString(R.string.copy_success));
                                        }
                                    }, true)
                                    .withClick(R.id.qt, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The item is captured before removeAt, because after
                                            // removal the position points at another row or none.
                                            final HistoryEneity removedItem = historyAdapter.getItem(position);
                                            historyAdapter.removeAt(position);
                                            // A day header left with no entries beneath it goes too.
                                            if (historyAdapter.getItem(position - 1).getItemType() != 1 && (position == historyAdapter.getData().size() || historyAdapter.getItem(position).getItemType() != 1)) {
                                                historyAdapter.removeAt(position - 1);
                                            }
                                            Observable.create(new ObservableOnSubscribe<String>() {
                                                @Override
                                                public void subscribe(final ObservableEmitter<String> emitter) {
                                                    try {
                                                        // 删除数据
                                                        BaseApp.getInstance().getDaoSession().getHistoryEneityDao().delete(removedItem);
                                                        emitter.onNext("success");
                                                        emitter.onComplete();
                                                    } catch (Throwable th) {
                                                        th.printStackTrace();
                                                    }
                                                }
                                            }).compose(RxUtils.rxScheduler())
                                                    .compose(bindToLifecycle())
                                                    .subscribe(new BaseObserver<String>(null, true) {
                                                        @Override
                                                        public void onNext(String s) {
                                                            super.onNext(s);
                                                        }
                                                    });
                                        }
                                    }, true)
                                    .withClick(R.id.qu, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The adapter is cleared before the database call, so
                                            // the list empties at once on screen.
                                            historyAdapter.setNewInstance(null);
                                            Observable.create(new ObservableOnSubscribe<String>() {
                                                @Override
                                                public void subscribe(final ObservableEmitter<String> emitter) throws Throwable {
                                                    // 删除数据
                                                    BaseApp.getInstance().getDaoSession().getHistoryEneityDao().deleteAll();
                                                    emitter.onNext("success");
                                                    emitter.onComplete();

                                                }
                                            }).compose(RxUtils.rxScheduler())
                                                    .compose(bindToLifecycle())
                                                    .subscribe(new BaseObserver<String>(null, true) {
                                                        @Override
                                                        public void onNext(String s) {
                                                            super.onNext(s);
                                                        }
                                                    });
                                        }
                                    }, true)
                                    .backgroundColor(R.color.transparent)
                                    .outSideDismiss(true)
                                    .background(null)
                                    .gravity(Gravity.START)
                                    .withShowAnimation(AnimationHelper.asAnimation()
                                            .withScale(new ScaleConfig()
                                                    .from(Direction.RIGHT, Direction.TOP)
                                                    .to(Direction.LEFT, Direction.BOTTOM))
                                            .toShow(new AnimationHelper.OnAnimationCreateListener() {
                                                @Override
                                                public void onAnimationCreated(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationCreateFinish(AnimationSet animationSet) {
                                                    super.onAnimationCreateFinish(animationSet);
                                                    // Sets the duration to 100 ms after the helper has
                                                    // built the set, replacing whatever duration it
                                                    // used.
                                                    animationSet.setDuration(100);
                                                }
                                            }))

                                    .withDismissAnimation(AnimationHelper.asAnimation()
                                            .withScale(new ScaleConfig()
                                                    .from(Direction.LEFT, Direction.BOTTOM)
                                                    .to(Direction.RIGHT, Direction.TOP))
                                            .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                                                @Override
                                                public void onAnimationCreated(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationCreateFinish(AnimationSet animationSet) {
                                                    super.onAnimationCreateFinish(animationSet);
                                                    animationSet.setDuration(100);
                                                }
                                            }))
                            ).show(location[0], location[1]);
                }
            }
        });
    }

    @Override
    public void initEvent() {
        Observable.create(new ObservableOnSubscribe<List<HistoryEneity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HistoryEneity>> emitter) throws Throwable {
                // Newest-first order is required: a header is inserted only where two neighbouring
                // entries fall on different days, so unsorted rows would split one day into
                // several groups.
                QueryBuilder<HistoryEneity> qb = BaseApp.getInstance().getDaoSession().getHistoryEneityDao().queryBuilder();
                List<HistoryEneity> list = qb.orderDesc(HistoryEneityDao.Properties.Time).list();
                // With an empty table the stream completes without onNext, so the adapter keeps
                // its empty list and the empty view.
                if (list.size() == 0) {
                    emitter.onComplete();
                    return;
                }
                // 新的list, 需要在加上一些日前head, 所以这里需要一个list, 有key value对应
                LinkedHashMap<Long, List<HistoryEneity>> map = new LinkedHashMap<>();
                List<HistoryEneity> newlist = new ArrayList<>();
                // Headers are blank entities carrying only a time, and their item type is never
                // set to 1, which is how the adapter and click handlers tell them from entries.
                HistoryEneity firstHeader = new HistoryEneity();
                firstHeader.setTime(list.get(0).getTime());

                newlist.add(firstHeader);
                // 在历史list里面插入日期
                int len = list.size() - 1;
                // Example: e0 and e1 on day A, then e2 on day B. e0 and e1 join [H(A)]. At i = 1
                // the day changes, so that group is stored under e1's time and a new [H(B)] is
                // started. At i = 2, e2 joins it and, since i == len, it is stored under e2's
                // time. The rows become H, e0, e1, H, e2.
                for (int i = 0; i <= len; i++) {
                    list.get(i).setItemType(1);
                    newlist.add(list.get(i));

                    int nextPosition = i + 1;
                    // The nextPosition <= len test keeps the look-ahead inside the list; the last
                    // entry never opens a new group.
                    if (nextPosition <= len && !TimeUtils.isSameDay(list.get(i).getTime(), list.get(nextPosition).getTime())) {
                        map.put(list.get(i).getTime(), newlist);
                        newlist = new ArrayList<>();
                        // 新加一个日期的head
                        HistoryEneity dayHeader = new HistoryEneity();
                        dayHeader.setTime(list.get(nextPosition).getTime());
                        newlist.add(dayHeader);
                    }
                    // The final group has no following day change to close it, so it is stored
                    // after its last entry.
                    if (i == len) {
                        map.put(list.get(i).getTime(), newlist);
                    }
                }
                // Flattens the groups in map order into the single list the adapter shows.
                List<HistoryEneity> rows = new ArrayList<>();
                for (long key : map.keySet()) {
                    rows.addAll(map.get(key));
                }
                emitter.onNext(rows);
                emitter.onComplete();
            }
        }).compose(RxUtils.rxScheduler())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<List<HistoryEneity>>(null, true) {
                    @Override
                    public void onNext(List<HistoryEneity> historyEneities) {
                        super.onNext(historyEneities);
                        // Replaces the adapter's placeholder empty list with the grouped rows.
                        historyAdapter.setNewInstance(historyEneities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onDestroy() {
        historyAdapter.destory();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_history_list;
    }
}
