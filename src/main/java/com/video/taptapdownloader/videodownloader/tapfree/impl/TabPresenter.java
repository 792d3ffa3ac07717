/*
 * Presenter for a tab view that stores visited pages, search queries and favicons locally through
 * the greenDAO session from BaseApp, and fetches a hot-keyword list over HTTP. Each public method
 * builds an RxJava Observable, passes it through RxUtils.rxScheduler() and the view's
 * bindLifecycle(), and subscribes a BaseObserver whose onNext hands the result to one of the
 * view's show methods. History rows are keyed by URL, ordered by time and trimmed once they pass
 * 100. Search rows are keyed by title, ordered by id and trimmed once they pass 10. The class
 * keeps no fields of its own; shared state lives in the DAO session and the inherited mView.
 */
package com.video.taptapdownloader.videodownloader.tapfree.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.gson.Gson;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.base.zase.AESUtils;
import com.video.taptapdownloader.videodownloader.tapfree.contract.TabContract;
import com.video.taptapdownloader.videodownloader.tapfree.emptysdk.SdkUtils;
import com.video.taptapdownloader.videodownloader.tapfree.entity.HotInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;
import com.video.taptapdownloader.videodownloader.tapfree.favicon.FaviconService;
import com.video.taptapdownloader.videodownloader.tapfree.mvp.BasePresenter;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TabPresenter extends BasePresenter<TabContract.View> implements TabContract.Presenter {
    /**
     * Moves the view from (fromX, fromY) to (toX, toY) in 500 ms. x decelerates and y winds back before
     * moving.
     */
    public void startAnimator(AnimatorSet animatorSet, final View view, float fromX, float fromY, float toX, float toY) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        animatorX.setInterpolator(new DecelerateInterpolator());
        animatorY.setInterpolator(new AnticipateInterpolator());
        // Cancelling first stops a run left over from an earlier call on the same set before the
        // new pair is attached.
        animatorSet.cancel();
        animatorSet.playTogether(animatorX, animatorY);
        // Drops listeners added by earlier calls, so only this call's listener, bound to this
        // view, reacts to the end.
        animatorSet.removeAllListeners();
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                // Also runs when the set is cancelled, so the end hides the view whether the run
                // finished or was cut short.
                view.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
        // Set after start(), since the cancel() above can fire the previous listener and hide the
        // view.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches hot keywords from the server and passes the HotInfo data list to the view's
     * showHotData.
     */
    public void getHotData() {
        Observable.create(new ObservableOnSubscribe<HotInfo>() {
            public void subscribe(ObservableEmitter<HotInfo> emitter) {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // On API 24 and later the first entry of the default LocaleList is used,
                    // otherwise Locale.getDefault().
                    Locale language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
                    // The call is enqueued, so subscribe returns at once and the emitter is driven
                    // later from OkHttp's callback. The request posts an empty form with the
                    // locale's language and country in the query string, for example language "en"
                    // and country "US".
                    okHttpClient.newCall(new Request.Builder().url(Constants.server(String.format("https://keywords-api.example/Videodw/keywords?lang=%1$s&country=%2$s", language.getLanguage(), language.getCountry()))).post(new FormBody.Builder().build()).build()).enqueue(new Callback() {
                        // Emits nothing on failure, so the observer gets neither onNext nor
                        // completion.
                        public void onFailure(Call call, IOException e) {
                        }
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is decrypted with AESUtils and trimmed before Gson parses
                            // it into HotInfo.
                            String json = AESUtils.decrypt(response.body().string()).trim();
                            Log.e("jfyhot", json);
                            emitter.onNext(new Gson().fromJson(json, HotInfo.class));
                            emitter.onComplete();
                        }
                    });
                } catch (Throwable th) {
                    // Covers only building and enqueuing the request; exceptions thrown later
                    // inside onResponse are not caught here.
                    th.printStackTrace();
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<HotInfo>(this.mView) {
            public void onNext(HotInfo hotInfo) {
                super.onNext(hotInfo);
                TabPresenter.this.mView.showHotData(hotInfo.getData());
            }
        });
    }

    /**
     * Upserts a history row for the tab's URL, trims the table and sends the full newest-first
     * list to showHistoryData.
     */
    public void addHistoryData(final TabEntity tabEntity) {
        Observable.just(tabEntity).map(new Function<TabEntity, List<HistoryEneity>>() {
            public List<HistoryEneity> apply(TabEntity tabEntity) {
                try {
                    HistoryEneityDao historyEneityDao = BaseApp.getInstance().getDaoSession().getHistoryEneityDao();
                    // Looks up existing rows with exactly the same URL.
                    List<HistoryEneity> list = historyEneityDao.queryBuilder().where(HistoryEneityDao.Properties.Url.eq(tabEntity.getUrl())).list();
                    if (list == null || list.size() <= 0) {
                        HistoryEneity historyEneity = new HistoryEneity();
                        historyEneity.setTitle(tabEntity.getTitle());
                        historyEneity.setUrl(tabEntity.getUrl());
                        historyEneity.setTime(System.currentTimeMillis());
                        historyEneityDao.insert(historyEneity);
                    } else {
                        // Only the first match is refreshed with the current time and title; it
                        // keeps its key, so insertOrReplace overwrites that row.
                        list.get(0).setTime(System.currentTimeMillis());
                        list.get(0).setTitle(tabEntity.getTitle());
                        historyEneityDao.insertOrReplace(list.get(0));
                    }
                    List<HistoryEneity> history = historyEneityDao.queryBuilder().orderDesc(HistoryEneityDao.Properties.Time).list();
                    // Example: once a visit makes 101 rows, the last one is deleted from the table
                    // and the list, leaving 100. Each call removes at most one row.
                    if (history.size() > 100) {
                        // newest first, so the oldest entry is the last one
                        historyEneityDao.delete(history.get(history.size() - 1));
                        history.remove(history.size() - 1);
                    }
                    return history;
                } catch (Throwable th) {
                    th.printStackTrace();
                    // RxJava does not allow a null from map and signals an error instead, so the
                    // view's showHistoryData is not called.
                    return null;
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<List<HistoryEneity>>(this.mView, false) {
            public void onNext(List<HistoryEneity> list) {
                super.onNext(list);
                TabPresenter.this.mView.showHistoryData(list);
            }
        });
    }

    /**
     * Writes the bitmap as the favicon for the URL through FaviconService and emits "success" when
     * the write returns.
     */
    public void saveFavion(final String url, final Bitmap bitmap) {
        Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> observableEmitter) {
                try {
                    // If the write throws, the stack trace is printed and nothing is emitted or
                    // completed.
                    FaviconService.writeFavicon(mView.getCtx(), url, bitmap);
                    observableEmitter.onNext("success");
                    observableEmitter.onComplete();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<String>(this.mView, false) {
            public void onNext(String str) {
                // Only forwards to BaseObserver; the view is not updated.
                super.onNext(str);
            }
        });
    }

    /**
     * Records a search query, moves a repeat query to the top, trims the table and sends the list
     * to showSearChData.
     */
    public void addSearchData(String query) {
        // Tracked before any database work, so it is recorded even when the later steps fail.
        SdkUtils.track("search_content", query);
        Observable.just(query).map(new Function<String, List<SearchEntity>>() {
            public List<SearchEntity> apply(String title) {
                try {
                    SearchEntityDao searchEntityDao = BaseApp.getInstance().getDaoSession().getSearchEntityDao();
                    // Matches rows whose title equals the query exactly.
                    List<SearchEntity> list = searchEntityDao.queryBuilder().where(SearchEntityDao.Properties.Title.eq(title)).list();
                    if (list == null || list.size() == 0) {
                        SearchEntity searchEntity = new SearchEntity();
                        searchEntity.setTitle(title);
                        searchEntityDao.insert(searchEntity);
                    } else {
                        // Deleting and reinserting with a null id makes the database assign a new
                        // id, which puts a repeat query first in the id-descending order below.
                        searchEntityDao.delete(list.get(0));
                        list.get(0).setId(null);
                        searchEntityDao.insert(list.get(0));
                    }
                    // Highest id first, so the most recently inserted query leads the list.
                    List<SearchEntity> searches = searchEntityDao.queryBuilder().orderDesc(SearchEntityDao.Properties.Id).list();
                    // Example: an 11th distinct query gives 11 rows; the lowest-id row is deleted
                    // from the table and the list, leaving 10.
                    if (searches.size() > 10) {
                        searchEntityDao.delete(searches.get(searches.size() - 1));
                        searches.remove(searches.size() - 1);
                    }
                    return searches;
                } catch (Throwable th) {
                    th.printStackTrace();
                    return null;
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<List<SearchEntity>>(this.mView, false) {
            public void onNext(List<SearchEntity> list) {
                super.onNext(list);
                TabPresenter.this.mView.showSearChData(list);
            }
        });
    }

    public void clearHistoryData() {
        // The empty string only starts the chain so the delete runs inside map under the composed
        // schedulers; its value is not used.
        Observable.just("").map(new Function<String, String>() {
            public String apply(String str) {
                // There is no catch here, so a failing delete reaches the observer as an error and
                // showHistoryData is not called.
                BaseApp.getInstance().getDaoSession().getHistoryEneityDao().deleteAll();
                return str;
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<String>(this.mView, true) {
            public void onNext(String str) {
                super.onNext(str);
                // Passing null tells the view the history is now empty.
                TabPresenter.this.mView.showHistoryData(null);
            }
        });
    }

    public void clearSearchHis() {
        Observable.just("").map(new Function<String, String>() {
            public String apply(String str) {
                // As in clearHistoryData, a failure here goes to the observer's onError and skips
                // the view update.
                BaseApp.getInstance().getDaoSession().getSearchEntityDao().deleteAll();
                return str;
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<String>(this.mView, true) {
            public void onNext(String str) {
                super.onNext(str);
                TabPresenter.this.mView.showSearChData(null);
            }
        });
    }

    /**
     * Loads every history row, newest first, and passes it to showHistoryData; the size is bounded
     * only by the trimming in addHistoryData.
     */
    public void getHistoryData() {
        Observable.create(new ObservableOnSubscribe<List<HistoryEneity>>() {
            public void subscribe(ObservableEmitter<List<HistoryEneity>> observableEmitter) {
                try {
                    observableEmitter.onNext(BaseApp.getInstance().getDaoSession().getHistoryEneityDao().queryBuilder().orderDesc(HistoryEneityDao.Properties.Time).list());
                    observableEmitter.onComplete();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<List<HistoryEneity>>(this.mView, false) {
            public void onNext(List<HistoryEneity> list) {
                super.onNext(list);
                TabPresenter.this.mView.showHistoryData(list);
            }
        });
    }

    /**
     * Builds suggestion entries from history whose title or URL contains the keyword and passes
     * them to showLianxiangData.
     */
    public void getLianXiangData(final String keyword) {
        Observable.create(new ObservableOnSubscribe<List<HistoryEneity>>() {
            public void subscribe(ObservableEmitter<List<HistoryEneity>> observableEmitter) {
                try {
                    List<HistoryEneity> matches = new ArrayList<>();
                    // A null or empty keyword skips the query and emits an empty list.
                    if (!TextUtils.isEmpty(keyword)) {
                        for (HistoryEneity entry : BaseApp.getInstance().getDaoSession().getHistoryEneityDao().queryBuilder().orderDesc(HistoryEneityDao.Properties.Time).list()) {
                            // Case-sensitive substring match on title or URL, checked in
                            // newest-first order.
                            if (entry.getTitle().contains(keyword) || entry.getUrl().contains(keyword)) {
                                matches.add(entry);
                                // The check follows the add, so the sixth match makes the size 6
                                // and ends the loop; at most 6 entries are returned.
                                if (matches.size() > 5) {
                                    break;
                                }
                            }
                        }
                    }
                    observableEmitter.onNext(matches);
                    observableEmitter.onComplete();
                } catch (Throwable th) {
                    // Any exception, including one from a row's title or URL, prints the trace and
                    // emits nothing.
                    th.printStackTrace();
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(this.mView.bindLifecycle()).subscribe(new BaseObserver<List<HistoryEneity>>(this.mView, true) {
            public void onNext(List<HistoryEneity> list) {
                super.onNext(list);
                TabPresenter.this.mView.showLianxiangData(list);
            }
        });
    }
}
