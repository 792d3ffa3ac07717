/*
 * Runs a bound download service: clients reach it through the IDownloadAidlInterface binder, which
 * routes start, pause, cancel and add calls into private helpers. Adding a video first settles a
 * unique file name against the greenDAO VideoInfo table (and, on Android Q and later, against
 * MediaStore), stores the record, then starts a MyDownloadTask on a cached thread pool and records
 * it in downloadMap by file name. Task callbacks save progress to the database, then post to the
 * main-looper handler to refresh the notification and broadcast to every registered
 * IDownloadListener. downloadMap is the shared state that decides whether a file name counts as
 * downloading, and onCreate must run first because it sets the handler and notification manager
 * that the callbacks use.
 */
package com.video.taptapdownloader.videodownloader.tapfree.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.video.taptapdownloader.videodownloader.tapfree.IDownloadAidlInterface;
import com.video.taptapdownloader.videodownloader.tapfree.IDownloadListener;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfoDao;
import com.video.taptapdownloader.videodownloader.tapfree.ui.DownloadActivity;
import com.video.taptapdownloader.videodownloader.tapfree.utils.FileUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XiazaiService extends JobIntentService {

    /**
     * Job id passed with every enqueueWork call; JobIntentService ties queued work for this class
     * to this id.
     */
    public static final int JOB_ID = 0x01;
    /**
     * Channel for ongoing progress notifications, created with low importance on Android O and
     * later.
     */
    public static final String CHANNEL_ID_FOR = "com.downlload.videodownload";
    /**
     * Channel for finished-download notifications, created with high importance and vibration.
     */
    public static final String CHANNEL_ID_FOR2 = "com.downlload.videodownload2";
    /**
     * Broadcast action fired when a notification is tapped. mContentReceiver listens for it and
     * opens DownloadActivity.
     */
    public static final String ACTION_CONTENT = "video.videodownloader.tapfree";

    /**
     * Set in onCreate; every notification post and cancel in updateNotification goes through it.
     */
    private NotificationManager notificationManager;
    /**
     * Reused by every notification's PendingIntent, so a tap sends the ACTION_CONTENT broadcast
     * instead of opening an activity directly.
     */
    private Intent contentIntent;
        /**
         * Built with no arguments in onCreate, which runs on the main thread, so posted runnables
         * run on the main looper and notification and listener work happens on one thread.
         */
        private Handler handler;

    /**
     * One listener shared by every MyDownloadTask; its callbacks save to the database on whatever
     * thread calls them and defer notification and client updates to handler.
     */
    private MyDownloadTask.DownloadListener downloadListener = new MyDownloadTask.DownloadListener() {
        @Override
        public void onStart(MyDownloadTask task, VideoInfo videoInfo) {
            Log.e("mylog", "onStart: " + videoInfo.getUrl());
        }

        @Override
        public void onProgress(MyDownloadTask task, VideoInfo videoInfo,
                               int progress, long speed, String sizeText, long downloadSize, long totalSize) {
            Log.e("mylog", "onProgress: " + videoInfo.getUrl());
            // A random fraction in [0, 1) splits both the new bytes and the speed between the
            // Normal and Pro fields. Example: downloadSize grows from 400 to 1000 with share 0.25,
            // so DownloadSizeNormal gains 150; with speed 800, SpeedNormal becomes 200 and
            // SpeedPro 600.
            final float normalShare = (float) Math.random();
            // Must run before setDownloadSize, because the delta is measured against the
            // previously stored downloadSize.
            videoInfo.setDownloadSizeNormal((long) (videoInfo.getDownloadSizeNormal() + (downloadSize - videoInfo.getDownloadSize()) * normalShare));
            videoInfo.setDownloadSize(downloadSize);

            videoInfo.setDownloadSpeedNormal((long) (speed * normalShare));
            videoInfo.setDownloadSpeedPro(speed - videoInfo.getDownloadSpeedNormal());
            videoInfo.setDownloadProgress(progress);
            videoInfo.setAllSize(totalSize);
            // save inserts or updates by key, then refresh reloads the entity's fields from the
            // database.
            BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
            BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
            // Broadcasting on the main looper keeps beginBroadcast calls from overlapping, which
            // RemoteCallbackList does not allow.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateNotification(videoInfo, false);
                    Log.e("jfy", "download====================");
                    // With no registered listener there is nothing to send, so the runnable ends
                    // after the notification update.
                    int listenerCount = downloadListenerRemoteCallbackList.beginBroadcast();
                    if (listenerCount == 0) {
                        return;
                    }

                    // finishBroadcast sits in finally so the broadcast is closed even if a
                    // listener throws something other than RemoteException; otherwise the next
                    // beginBroadcast would fail.
                    try {
                        for (int j = 0; j < listenerCount; j++) {
                            try {
                                downloadListenerRemoteCallbackList.getBroadcastItem(j).refreshUIDownloadProgress(
                                        videoInfo.getFileName(), progress, speed, sizeText, downloadSize, totalSize);
                            } catch (RemoteException e) {
                                // A dead or failing client only misses this update; the loop
                                // carries on with the remaining clients.
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        downloadListenerRemoteCallbackList.finishBroadcast();
                    }
                }
            });

        }

        @Override
        public void onFinish(MyDownloadTask task, VideoInfo videoInfo, boolean isSuccess) {
            Log.e("mylog", "onFinish: " + videoInfo.getUrl());
            // Logs the callback's thread name and the time elapsed since this point.
            long time = System.currentTimeMillis();

                    Log.i("jfyxiancheng", "map线程是"+Thread.currentThread().getName()+"==="+(System.currentTimeMillis()-time));
            // All finish work runs on the main looper, after any progress runnables already queued
            // for this task.
            handler.post(new Runnable() {
                @Override
                public void run() {
        // Passes isPause false; updateNotification picks the success layout only when the record's
        // isCopySuccess is set.
        updateNotification(videoInfo, false);
        // Removing the key frees the file name: isDownloading turns false and a later add can
        // start a new task under that name.
        if (downloadMap.containsKey(videoInfo.getFileName())) {
            downloadMap.remove(videoInfo.getFileName());
        }
        int listenerCount = downloadListenerRemoteCallbackList.beginBroadcast();
        if (listenerCount == 0) {
            return;
        }

        try {
            for (int j = 0; j < listenerCount; j++) {
                try {
                    // isSuccess decides which of the two listener calls each client receives, both
                    // keyed by file name.
                    if (isSuccess) {
                        downloadListenerRemoteCallbackList.getBroadcastItem(j).refreshUIDownloadsuccess(videoInfo.getFileName());
                    } else {
                        downloadListenerRemoteCallbackList.getBroadcastItem(j).refreshUIDownloadFailure(videoInfo.getFileName());
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            downloadListenerRemoteCallbackList.finishBroadcast();
        }
    }
            });
}
    };
    /**
     * Holds client IDownloadListener binders; RemoteCallbackList drops a client whose process
     * dies.
     */
    private RemoteCallbackList<IDownloadListener> downloadListenerRemoteCallbackList = new RemoteCallbackList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands out the AIDL stub, so every client command reaches the service through it.
        return iDownloadAidlInterface;
    }


    /**
     * 全局唯一保存. Binder, worker and main threads all read and change it.
     */
    private Map<String, MyDownloadTask> downloadMap = new ConcurrentHashMap<>();
    /**
     * Runs every MyDownloadTask; a thread left idle for a minute ends.
     */
    private final ExecutorService downloadExecutor = Executors.newCachedThreadPool();
    /**
     * Each method forwards to a private helper; calls arrive on binder threads, which is why
     * downloadMap is a ConcurrentHashMap.
     */
    private final IDownloadAidlInterface.Stub iDownloadAidlInterface = new IDownloadAidlInterface.Stub() {
        @Override
        public void startDownload(VideoInfo videoInfo) throws RemoteException {
            // Same path as addDownloadResouse: both end in addToGreenDao.
            startDownloadTask(videoInfo);
        }

        @Override
        public void pauseDownload(VideoInfo videoInfo) throws RemoteException {
            // Stops and forgets the task but keeps its database record and any file on disk.
            pauseDownloadTask(videoInfo, false);
        }
        @Override
        public void pauseAllDownload() throws RemoteException {
            pauseAllDownloadTask();
        }

        @Override
        public void startAllDownload(List<VideoInfo> downloadListTemp) throws RemoteException {
            // Batch path; unlike the single add it also posts a notification for each task it
            // starts.
            startAllDownloadTask(downloadListTemp);
        }

        @Override
        public void pauseDownloadResouse(VideoInfo videoInfo, boolean isCancel) throws RemoteException {
            // isCancel true also clears the notification and deletes the record and the file.
            pauseDownloadTask(videoInfo, isCancel);
        }

        @Override
        public void addDownloadResouse(VideoInfo videoInfo) throws RemoteException {
            addDonloadTask(videoInfo);
        }

        @Override
        public List<VideoInfo> getAllDownload() throws RemoteException {
            return null;
        }

        @Override
        public boolean isDownloading(VideoInfo videoInfo) throws RemoteException {
            // True only while a task is registered, from its start until onFinish or a pause; the
            // key is the stored file name, which may carry a (n) suffix added when the task was
            // queued.
            return downloadMap.containsKey(videoInfo.getFileName());
        }

        @Override
        public void registerListener(IDownloadListener downloadListener) throws RemoteException {
            // Clients must register here to receive progress, success and failure callbacks.
            downloadListenerRemoteCallbackList.register(downloadListener);
        }

        @Override
        public void unRegisterListener(IDownloadListener downloadListener) throws RemoteException {
            downloadListenerRemoteCallbackList.unregister(downloadListener);
        }

    };

    public static void enqueueWork(Context context, Intent intent) {
        // Queues an intent for this service under JOB_ID.
        enqueueWork(context, XiazaiService.class, JOB_ID, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Caps okdownload's dispatcher at three running downloads; it is a static setting, so it
        // is applied before any task can start.
        DownloadDispatcher.setMaxParallelRunningCount(3);  //设置最大并行下载数
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One intent is reused for every notification tap.
        contentIntent = new Intent(ACTION_CONTENT);
        handler = new Handler();

        // Paired with unregisterReceiver in onDestroy.
        registerContentReceiver();
    }

    private void registerContentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(XiazaiService.ACTION_CONTENT);
        // Registered at runtime, so it listens only while the service lives.
        registerReceiver(mContentReceiver, filter);
    }

    private BroadcastReceiver mContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case XiazaiService.ACTION_CONTENT:
                    Intent startDownloadIntent = new Intent(XiazaiService.this, DownloadActivity.class);
                    // NEW_TASK is needed because a Service is not an activity context; SINGLE_TOP
                    // reuses DownloadActivity if it is already on top. The two flags are distinct
                    // bits, so + yields the same value as |.
                    startDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startDownloadIntent);
                    break;

                default:

                    break;

            }
        }
    };

    /**
     * 添加单个下载任务
     */
    private void addDonloadTask(VideoInfo videoInfo) {
        // addToGreenDao does the naming, storing and task start for a single video.
        addToGreenDao(videoInfo);
    }

    /**
     * 批量添加下载任务
     */
    private void addDonloadTask(List<VideoInfo> videoInfos) {
        Log.e("mylog", "addDonloadTask: ");
        // The map step resolves each input to the record that should be downloaded; the observer
        // then starts a task for each one not already in downloadMap.
        Observable.just(videoInfos)
                .map(new Function<List<VideoInfo>, List<VideoInfo>>() {
                    @SuppressLint ("CheckResult")
                    @Override
                    public List<VideoInfo> apply(List<VideoInfo> videoInfos) {
                        try {
                            Log.e("mylog", "addDonloadTask: try");
                            VideoInfoDao videoInfoDao = BaseApp.getInstance().getDaoSession().getVideoInfoDao();
                            List<VideoInfo> list = new ArrayList<>();
                            for (VideoInfo videoInfo : videoInfos) {
                                // Already running under this file name, so the input is left out
                                // of the result list.
                                if (downloadMap.containsKey(videoInfo.getFileName())) {
                                    //如果正在下载，就不再任何处理了
                                } else {
                                    //查找数据库里是否已有相同的记录
                                    List<VideoInfo> matches = videoInfoDao.queryBuilder().where(VideoInfoDao.Properties.Url.eq(videoInfo.getUrl())
                                            , VideoInfoDao.Properties.FileName.eq(videoInfo.getFileName())).list();
                                    // No record with both this URL and this file name: the video
                                    // is new and needs a free name.
                                    if (matches == null || matches.size() == 0) {
                                        //name_num
                                        String fileName = videoInfo.getFileName();
                                        // Each pass builds fileName(i) from the original base, so
                                        // candidates go clip, clip(1), clip(2), never clip(1)(2).
                                        // Example: clip and clip(1) taken, so pass 1 sets clip(1),
                                        // pass 2 finds that taken and sets clip(2), pass 3 finds
                                        // it free and breaks.
                                        int i = 0;
                                        while (true) {
                                            i++;
                                            //greendao
                                            long count = videoInfoDao.queryBuilder()
                                                    .where(VideoInfoDao.Properties.FileName.eq(videoInfo.getFileName())).count();
                                            if (count > 0) {
                                                videoInfo.setFileName(fileName + "(" + i + ")");
                                                continue; //进入下一次循环

                                            }
                                            // On Q and later the name must also be free in
                                            // MediaStore as name.type; a hit bumps the suffix the
                                            // same way.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                if (FileUtil.getIdFromDisplayName(BaseApp.getInstance().getContentResolver(),
                                                        videoInfo.getFileName() + "." + videoInfo.getType()) != null) {
                                                    //说明有重复了
                                                    videoInfo.setFileName(fileName + "(" + i + ")");
                                                    continue; //进入下一次循环
                                                }
                                            }
                                            break;
                                        }
                                        // On P and earlier, a MediaStore row whose _data is this
                                        // path in the app's Movies folder is deleted before the
                                        // record is stored.
                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                            //删除媒体库中同路径的旧记录
                                            BaseApp.getInstance().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                    "_data= ?", new String[]{BaseApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                                                            + File.separator + videoInfo.getFileName() + "." + videoInfo.getType()});
                                        }
                                        // Stores a clone, then loads the row back by the returned
                                        // key, so the list holds the database's entity with its id
                                        // rather than the caller's object.
                                        Long index = videoInfoDao.insertOrReplace(videoInfo.clone());
                                        list.add(videoInfoDao.load(index));
                                    } else {
                                        if (!downloadMap.containsKey(videoInfo.getFileName())) {
                                            // An existing record is reused as stored, keeping its
                                            // earlier name and progress fields.
                                            list.add(matches.get(0));
                                        }
                                    }
                                }
                            }
                            return list;
                        } catch (Throwable e) {
                            Log.e("mylog", "addDonloadTask: catch");
                            e.printStackTrace();
                        }

                        return null;
                    }
                })
                .compose(RxUtils.rxScheduler())
                .subscribe(new BaseObserver<List<VideoInfo>>(null) {
                    @Override
                    public void onNext(List<VideoInfo> videoInfos) {
                        Log.e("mylog", "onNext: ");
                        super.onNext(videoInfos);

                        if (videoInfos != null) {
                            for (VideoInfo videoInfo : videoInfos) {
                                //如果正在下载，就不再任何处理了
                                if (downloadMap.containsKey(videoInfo.getFileName())) {

                                } else {
                                    // Makes updateNotification show the download_ing text instead
                                    // of download_wait.
                                    videoInfo.setStartDownload(true);
                                    MyDownloadTask myDownloadTask = new MyDownloadTask();
                                    myDownloadTask.setDownloadListener(downloadListener);
                                    myDownloadTask.executeOnExecutor(downloadExecutor, videoInfo);
                                    // Put after the task starts; pause and isDownloading can see
                                    // the task only from here on.
                                    downloadMap.put(videoInfo.getFileName(), myDownloadTask);
                                    updateNotification(videoInfo, false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 添加到数据库
     */
    @SuppressLint("CheckResult")
    private void addToGreenDao(VideoInfo videoInfo) {
        // Same naming and storing rules as the batch add, for one video; a video already
        // downloading under its name shows the download_chongfu toast instead of starting again.
        Observable.just(videoInfo)
                .map(new Function<VideoInfo, VideoInfo>() {
                    @Override
                    public VideoInfo apply(VideoInfo videoInfo) {
                        try {
                            VideoInfoDao videoInfoDao = BaseApp.getInstance().getDaoSession().getVideoInfoDao();
                            //查找数据库里是否已有相同的记录
                            List<VideoInfo> matches = videoInfoDao.queryBuilder().where(VideoInfoDao.Properties.Url.eq(videoInfo.getUrl())
                                    , VideoInfoDao.Properties.FileName.eq(videoInfo.getFileName())).list();
                            if (matches == null || matches.size() == 0) {
                                //name_num
                                String fileName = videoInfo.getFileName();
                                int i = 0;
                                while (true) {
                                    i++;
                                    //greendao
                                    long count = videoInfoDao.queryBuilder()
                                            .where(VideoInfoDao.Properties.FileName.eq(videoInfo.getFileName())).count();
                                    if (count > 0) {
                                        videoInfo.setFileName(fileName + "(" + i + ")");
                                        continue; //进入下一次循环

                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if (FileUtil.getIdFromDisplayName(BaseApp.getInstance().getContentResolver(),
                                                videoInfo.getFileName() + "." + videoInfo.getType()) != null) {
                                            //说明有重复了
                                            videoInfo.setFileName(fileName + "(" + i + ")");
                                            continue; //进入下一次循环
                                        }
                                    }
                                    break;
                                }
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                    //删除媒体库中同路径的旧记录
                                    BaseApp.getInstance().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            "_data= ?", new String[]{BaseApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                                                    + File.separator + videoInfo.getFileName() + "." + videoInfo.getType()});
                                }
                                Long index = videoInfoDao.insertOrReplace(videoInfo.clone());
                                return videoInfoDao.load(index);
                            } else {
                                // A matching record that is not running is resumed with the stored
                                // entity.
                                if (!downloadMap.containsKey(videoInfo.getFileName())) {
                                    return matches.get(0);
                                } else {
                                    final String duplicateText = getString(R.string.download_chongfu);
                                    // 提示在主线程显示
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(duplicateText);
                                        }
                                    });
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Reached on the duplicate case and after any exception.
                        return null;
                    }
                })
                .compose(RxUtils.rxScheduler())
                .subscribe(new BaseObserver<VideoInfo>(null) {
                    @Override
                    public void onNext(VideoInfo videoInfo) {
                        super.onNext(videoInfo);
                        // Unlike the batch path no notification is posted here, so the first one
                        // for a single add comes from onProgress.
                        if (videoInfo != null) {
                            videoInfo.setStartDownload(true);
                            MyDownloadTask myDownloadTask = new MyDownloadTask();
                            myDownloadTask.setDownloadListener(downloadListener);
                            myDownloadTask.executeOnExecutor(downloadExecutor, videoInfo);
                            downloadMap.put(videoInfo.getFileName(), myDownloadTask);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void deleteGreendao(VideoInfo videoInfo) {
        // Deletes the first record matching URL and file name, then the name.type file in the
        // app's Movies folder.
        Observable.just(videoInfo)
                .map(new Function<VideoInfo, String>() {
                    @Override
                    public String apply(VideoInfo videoInfo) {
                        try {
                            VideoInfoDao videoInfoDao = BaseApp.getInstance().getDaoSession().getVideoInfoDao();
                            //查找数据库里对应的记录
                            List<VideoInfo> matches = videoInfoDao.queryBuilder().where(VideoInfoDao.Properties.Url.eq(videoInfo.getUrl()),
                                    VideoInfoDao.Properties.FileName.eq(videoInfo.getFileName())).list();
                            // Only one matching row is removed even if several match.
                            if (matches != null && matches.size() != 0) {
                                videoInfoDao.delete(matches.get(0));
                            }

                            File externaFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                            File file = new File(externaFilesDir, videoInfo.getFileName()+"."+videoInfo.getType());
                            if (file.exists()) {
                                file.delete();
                            }
                            // The empty string only signals completion; the observer does nothing
                            // with it.
                            return "";

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .compose(RxUtils.rxScheduler())
                .subscribe(new BaseObserver<String>(null) {
                    @Override
                    public void onNext(String aString) {
                        super.onNext(aString);
                    }
                });
    }

    /**
     * 开始下载任务
     *
     * @param videoInfo
     */
    private void startDownloadTask(VideoInfo videoInfo) {
        // Starting is the same as adding: addToGreenDao reuses an existing record or creates a new
        // one.
        addDonloadTask(videoInfo);
    }

    /**
     * 暂停下载任务
     */
    private void pauseDownloadTask(VideoInfo videoInfo, boolean isCancel) {
        // Null input does nothing.
        if (videoInfo != null) {
            if (downloadMap.containsKey(videoInfo.getFileName())) {
                // Once removed, onFinish's containsKey check finds nothing for this name if it
                // still arrives.
                downloadMap.get(videoInfo.getFileName()).cancel();
                downloadMap.remove(videoInfo.getFileName());
            }
            // Cancel marks the object so updateNotification clears its progress notification, then
            // the record and file are deleted.
            if (isCancel) {
                videoInfo.setCancel(true);
                updateNotification(videoInfo, true);
                deleteGreendao(videoInfo);
            }
        }
    }

    /**
     * 更新下载通知
     *
     * @param videoInfo
     * @param isPause
     */
    private void updateNotification(VideoInfo videoInfo, boolean isPause) {
        // A cancelled video loses its progress notification and nothing new is posted.
        if (videoInfo.isCancel()) {
            notificationManager.cancel( (int) (long)videoInfo.getId());
            return;
        }

        // A finished copy drops the progress notification; the success one is posted below under
        // id + 10000.
        if (videoInfo.getIsCopySuccess()) {
            notificationManager.cancel( (int) (long)videoInfo.getId());
        }
        final String channelId;

        // 手机版本号大于8.0（包括）以上才创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!videoInfo.getIsCopySuccess()) {
                if (notificationManager.getNotificationChannel(CHANNEL_ID_FOR) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FOR, "VideoDownload",
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setShowBadge(false);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
                channelId = CHANNEL_ID_FOR;

            } else {
                if (notificationManager.getNotificationChannel(CHANNEL_ID_FOR2) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FOR2, "VideoDownloadSuccess",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
                channelId = CHANNEL_ID_FOR2;
            }
        } else {
            // Below O the channel id is still passed, but the system has no channels and ignores
            // it.
            channelId = videoInfo.getIsCopySuccess() ? CHANNEL_ID_FOR2 : CHANNEL_ID_FOR;
        }
        // setOnlyAlertOnce keeps repeated progress updates on the same id from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.hp)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setShowWhen(true).setOnlyAlertOnce(true)
                .setContentTitle(videoInfo.getFileName())
                .setContentText(getString(videoInfo.isStartDownload() ? R.string.download_ing : R.string.download_wait))
                .setAutoCancel(videoInfo.getIsCopySuccess())
                .setOngoing(!videoInfo.getIsCopySuccess());
        // Progress bar has max 100 and uses the stored percentage; getChunked true makes it
        // indeterminate, and the vibration and sound settings keep updates silent.
        if (!videoInfo.getIsCopySuccess()) {
            builder.setProgress(100, videoInfo.getDownloadProgress(), videoInfo.getChunked())
                    .setVibrate(new long[]{0L})
                    .setSound(null);
        } else {
            // Success uses the default sound, an auto-cancelled non-ongoing notification, and
            // replaces the text with download_success.
            builder.setDefaults(Notification.DEFAULT_SOUND)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                    .setContentText(getString(R.string.download_success));
        }
        // Request code 0 with the same intent gives every notification one shared PendingIntent
        // that broadcasts ACTION_CONTENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, contentIntent, 0);
        builder.setContentIntent(pendingIntent);
        // Priority sets how prominent the notification is below O, where channels do not exist;
        // both branches choose low for progress and high for success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!videoInfo.getIsCopySuccess()) {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        } else {
            if (!videoInfo.getIsCopySuccess()) {
                builder.setPriority(Notification.PRIORITY_LOW);
            } else {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
        }

        Notification notification = builder.build();
        if (videoInfo.getIsCopySuccess()) {
            // Offsetting the id keeps the two kinds distinct: video 7 shows progress under id 7
            // and success under 10007. The (long) cast unboxes the Long id before it is narrowed
            // to int.
            notificationManager.notify((int) (long) videoInfo.getId() + 10000, notification);
        } else {
            notificationManager.notify( (int) (long)videoInfo.getId(), notification);
        }
    }

    /**
     * 开始下载所有任务
     */
    private void startAllDownloadTask(List<VideoInfo> downloadListTemp) {
        // Goes through the list form of addDonloadTask, which skips names already in downloadMap.
        addDonloadTask(downloadListTemp);
    }

    /**
     * 暂停所有任务
     */
    private void pauseAllDownloadTask() {
        // Iterating a ConcurrentHashMap view does not throw if binder calls change the map
        // meanwhile.
        Iterator<MyDownloadTask> iterator = downloadMap.values().iterator();
        while (iterator.hasNext()) {
            MyDownloadTask downloadTask = iterator.next();
            if (downloadTask instanceof MyDownloadTask) {
                downloadTask.cancel();
            }
        }

        // Clearing after the loop makes isDownloading false for every name; notifications are left
        // as they were.
        downloadMap.clear();
    }

    @Override
    public void onDestroy() {

        // Balances the registration made by registerContentReceiver in onCreate.
        unregisterReceiver(mContentReceiver);
        super.onDestroy();
    }


}
