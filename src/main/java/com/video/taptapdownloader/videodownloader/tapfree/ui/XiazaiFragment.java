/*
 * Shows one of two lists of saved video records, picked by the "type" argument: finished entries
 * (IsCopySuccess true) or entries still downloading. getDownloadList reads VideoInfoDao rows in an
 * RxJava chain bound to the fragment lifecycle, filters them and hands them to showVideoList,
 * which stores them in videoInfos and gives them to DownloadListAdapter. In the in-progress mode,
 * taps go to the hosting DownloadActivity's muDownloadInterface to start, pause or drop a
 * download. In the finished mode, taps play, share, rename or delete files and pick rows for a
 * bulk delete. The host must be a DownloadActivity, because many paths cast requireActivity() to
 * it, and it pushes changes back through downloadSuccess, downloadFailed, updateProgress,
 * startPauseAllDownlaod, selectAll and startCancelEdit.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.nativ_Listner;
import com.trello.rxlifecycle4.components.support.RxFragment;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.DownloadListAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Inflate_ADS;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfoDao;
import com.video.taptapdownloader.videodownloader.tapfree.event.LoadUrlEvent;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.PopupInput;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.FileUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.IntentUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.ScaleConfig;

/**
 * Build instances with newInstance so the mode is in the arguments; pageType then switches almost
 * every handler between the finished and in-progress behaviour.
 */
public class XiazaiFragment extends RxFragment {
    /**
     * Request code for PlayActivity; onActivityResult matches it to redraw the finished list after
     * playback.
     */
    private static final int PLAY_RESOULT = 1;
    /**
     * List last emitted by getDownloadList; null until the first load finishes, which is why the
     * public methods check it before touching rows.
     */
    private ArrayList<VideoInfo> videoInfos;
    /**
     * A FromType value read once in onCreate; if no arguments were set it keeps the int default 0,
     * which is FromType.ED.
     */
    private int pageType;
    RecyclerView mRecView;
    /**
     * Bulk delete button; startCancelEdit controls its visibility, and selectCountChange swaps its
     * background by selection count.
     */
    TextView mTvDelete;
    /**
     * Created in initView; the listeners in initListener are attached to it, so initView has to
     * run first.
     */
    private DownloadListAdapter downloadListAdapter;
    /**
     * Created on the first rename request and reused; its click listener is replaced each time it
     * opens so it acts on the row just tapped.
     */
    private PopupInput popupInput;
    /**
     * Checked rows in the finished mode; it goes up or down per check toggle and is reset to 0 by
     * startCancelEdit and after a bulk delete, and recounted by selectAll.
     */
    private int checkedCount;

    /**
     * Stores the mode under "type" in the arguments, e.g. newInstance(FromType.ING) builds the
     * in-progress list; onCreate reads it back.
     */
    public static XiazaiFragment newInstance(int type) {
        XiazaiFragment xiazaiFragment = new XiazaiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        xiazaiFragment.setArguments(bundle);
        return xiazaiFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pageType is left at 0, so the fragment falls back to the finished
        // list.
        Bundle bundle = getArguments();
        if(bundle != null){
            pageType = bundle.getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_xiazai, container, false);
        mRecView = root.findViewById(R.id.na);
        mTvDelete = root.findViewById(R.id.qt);
        // Requests a native ad for the ads1 container; once one arrives, the callback inflates it
        // into that same container.
        AppManage.getInstance(getActivity()).nativeAd(root.findViewById(R.id.ads1), new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(getActivity()).inflate_NATIV_ADMOB(nativeAd, root.findViewById(R.id.ads1));
            }
        });
        // Order matters: initView creates the adapter, initEvent starts the async load into it,
        // and initListener then hooks its click listeners; calling initListener earlier would hit
        // a null adapter.
        initView();
        initEvent();
        initListener();
        return root;
    }

    private void initListener() {
        // Handles two child views per row: the it view opens the option popup (finished) or drops
        // the row (in progress), and the cx view updates the selection count.
        downloadListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.it){
                    if(pageType == FromType.ED){
                        // The tapped view's screen position anchors the popup, which shows at
                        // those coordinates with start gravity.
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        QuickPopupBuilder.with(getContext())
                                .contentView(R.layout.dialog_downloaded_options)
                                .config(new QuickPopupConfig()
                                        .withClick(R.id.rg, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Shares the MediaStore uri when the record has one
                                                // and falls back to the plain file path otherwise.
                                                VideoInfo videoInfo = downloadListAdapter.getItem(position);
                                                IntentUtils.shareUri(requireContext(), Uri.parse(TextUtils.isEmpty(videoInfo.getUri()) ? videoInfo.getPath() : videoInfo.getUri()), getString(R.string.share));
                                            }
                                        }, true)
                                        .withClick(R.id.rb, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(popupInput == null){
                                                    popupInput = new PopupInput(requireContext());
                                                }
                                                // The listener is set anew on every open, so the
                                                // rename goes to the row at this position rather
                                                // than an earlier one.
                                                popupInput.setClickListener(new PopupInput.ClickListener() {
                                                    @Override
                                                    public void click(String input) {
                                                        // 修改文件名
                                                        fileRename(downloadListAdapter.getItem(position), input, position);
                                                    }
                                                });
                                                // Prefills the input with the current file name,
                                                // without extension.
                                                popupInput.show(downloadListAdapter.getItem(position).getFileName());
                                            }
                                        }, true)
                                        .withClick(R.id.r9, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Posts the row's source page URL in a LoadUrlEvent
                                                // with flag true, then leaves this screen with a
                                                // back press.
                                                EventBus.getDefault().post(new LoadUrlEvent(downloadListAdapter.getItem(position).getSourcePageUrl(), true));
                                                requireActivity().onBackPressed();
                                            }
                                        }, true)
                                        .withClick(R.id.qt, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The storage delete runs asynchronously while the
                                                // row is removed at once, so the list does not wait
                                                // for the delete result.
                                                deleteFile(downloadListAdapter.getItem(position));
                                                downloadListAdapter.removeAt(position);
                                            }
                                        }, true)
                                        .backgroundColor(R.color.transparent)
                                        .outSideDismiss(true)
                                        .background(null)
                                        .gravity(Gravity.START)
                                        .withShowAnimation(
                                                AnimationHelper.asAnimation()
                                                        .withScale(new ScaleConfig()
                                                                .from(Direction.RIGHT, Direction.TOP)
                                                                .to(Direction.LEFT, Direction.BOTTOM)
                                                        )
                                                        .toShow()
                                        )
                                        .withDismissAnimation(
                                                AnimationHelper.asAnimation()
                                                        .withScale(new ScaleConfig()
                                                                .from(Direction.LEFT, Direction.BOTTOM)
                                                                .to(Direction.RIGHT, Direction.TOP)
                                                        )
                                                        .toDismiss()
                                        )
                                )
                                .show(location[0], location[1]);
                    }else{
                        // The item is read before removal because after remove the position points
                        // to a different row or past the end.
                        VideoInfo videoInfo = downloadListAdapter.getItem(position);
                        downloadListAdapter.getData().remove(position);
                        downloadListAdapter.notifyDataSetChanged();
                        // The service is told to pause this entry with flag true; a
                        // RemoteException is only printed, and the row stays removed.
                        try {
                            ((DownloadActivity)requireActivity()).muDownloadInterface.pauseDownloadResouse(videoInfo, true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(view.getId() == R.id.cx){
                    VideoInfo videoInfo = downloadListAdapter.getItem(position);
                    // The count follows the row's current isChecked value: checked adds one,
                    // unchecked subtracts one, e.g. ticking three rows then clearing one leaves 2.
                    if(videoInfo.isChecked()){
                        checkedCount++;
                    }else{
                        checkedCount--;
                    }
                    selectCountChange(checkedCount);
                }
            }
        });
        // Every row tap first shows an interstitial, and the real action runs only in its
        // callback.
        downloadListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(getActivity()).show_INTERSTIAL(getActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        if(pageType == FromType.ED){
                            // Finished mode reads the record from videoInfos at the tapped
                            // position and opens PlayActivity for result with the uri, or the path
                            // when the uri is empty, under INTENT_KEY1.
                            VideoInfo videoInfo = videoInfos.get(position);
                            startActivityForResult(new Intent(requireActivity(), PlayActivity.class).putExtra("INTENT_KEY1", TextUtils.isEmpty(videoInfo.getUri()) ? videoInfo.getPath() : videoInfo.getUri()), PLAY_RESOULT);
                        }else{
                            try {
                                VideoInfo videoInfo = downloadListAdapter.getItem(position);
                                // Three cases: a failed entry is queued again; a running one is
                                // paused; an idle one is started. setStartDownload is set before
                                // the service call so the redraw shows the new state.
                                if(videoInfo.getIsDownloadFailed()){
                                    ((DownloadActivity)requireActivity()).muDownloadInterface.addDownloadResouse(downloadListAdapter.getItem(position));
                                }else{
                                    if(((DownloadActivity)requireActivity()).muDownloadInterface.isDownloading(videoInfo)){
                                        videoInfo.setStartDownload(false);
                                        ((DownloadActivity)requireActivity()).muDownloadInterface.pauseDownloadResouse(videoInfo, false);
                                    }else{
                                        videoInfo.setStartDownload(true);
                                        ((DownloadActivity)requireActivity()).muDownloadInterface.addDownloadResouse(downloadListAdapter.getItem(position));
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // Redraws just this row; change animations are switched off for this
                            // mode in initView, so frequent redraws skip the change animation.
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Renames a finished video and updates its record; on success the row at position is redrawn
     * and a toast shows, and a taken name gets a numbered suffix. API 28 and below renames the
     * file under the app's Movies folder; newer records without a uri do the same, and records
     * with a uri only change their MediaStore display name.
     */
    private void fileRename(VideoInfo videoInfo, String name, int position) {
        Observable.just(videoInfo).map(new Function<VideoInfo, String>() {
            @Override
            public String apply(VideoInfo videoInfo) throws Throwable {

                try{
                    // API 28 and below: the video lives as fileName.type in the app-specific
                    // external Movies directory.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                        File file = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), videoInfo.getFileName() + "." + videoInfo.getType());
                        // Probes for a free name: with name "clip", type "mp4", and clip.mp4 and
                        // clip(1).mp4 present, the loop ends at clip(2).mp4 and fileName becomes
                        // "clip(2)".
                        int count = 0;
                        File newFile = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), name + "." + videoInfo.getType());
                        String fileName = name;
                        while(newFile.exists()){
                            count++;
                            fileName = name + "(" + count + ")";
                            newFile = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName + "." + videoInfo.getType());
                        }
                        // A failed rename keeps the video under its old name and reports no success.
                        if(!file.renameTo(newFile)){
                            return null;
                        }
                        // Records without a uri just take the new absolute path; records with one
                        // push fresh content values for the new file to their MediaStore entry.
                        if(TextUtils.isEmpty(videoInfo.getUri())){
                            videoInfo.setPath(newFile.getAbsolutePath());
                        }else{
                            ContentValues values = FileUtil.getVideoContentValues(newFile, System.currentTimeMillis());
                            BaseApp.getInstance().getContentResolver().update(
                                    Uri.parse(videoInfo.getUri()),
                                    values, null, null);
                        }
                        // The stored fileName gets the suffixed name; save writes the record and
                        // refresh reloads it from the database.
                        videoInfo.setFileName(fileName);
                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                        file.delete();
                    }else{
                        // Above API 28, records without a uri are renamed on disk the same way;
                        // records with a uri are renamed only in MediaStore.
                        if(TextUtils.isEmpty(videoInfo.getUri())){
                            File file = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), videoInfo.getFileName() + "." + videoInfo.getType());
                            int count = 0;
                            File newFile = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), name + "." + videoInfo.getType());
                            String fileName = name;
                            while(newFile.exists()){
                                count++;
                                fileName = name + "(" + count + ")";
                                newFile = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName + "." + videoInfo.getType());
                            }
                            if(!file.renameTo(newFile)){
                                return null;
                            }
                            videoInfo.setPath(newFile.getAbsolutePath());
                            videoInfo.setFileName(fileName);
                            BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                            BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                            file.delete();
                        }else{
                            // Same suffix scheme, but a name counts as taken while FileUtil finds
                            // a MediaStore id for that display name, e.g. "clip.mp4" found then
                            // "clip(1).mp4" not found gives "clip(1)".
                            int count = 0;
                            String fname = name;
                            while(FileUtil.getIdFromDisplayName(BaseApp.getInstance().getContentResolver(), fname + "." + videoInfo.getType()) != null){
                                count++;
                                fname = name + "(" + count + ")";
                            }
                            videoInfo.setFileName(fname);

                            ContentValues values = new ContentValues();
                            // The MIME type is set to video/mp4 and the date taken to now, beside
                            // the new display name built from fileName and type.
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoInfo.getFileName() + "." + videoInfo.getType());
                            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                            BaseApp.getInstance().getContentResolver().update(
                                    Uri.parse(videoInfo.getUri()),
                                    values, null, null);
                            BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                            BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                        }
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                    return null;
                }
                return "";
            }
        }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<String>(null, true){
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // Redraws the renamed row from the updated record and shows the success toast.
                downloadListAdapter.notifyItemChanged(position);
                ToastUtil.showToast(getString(R.string.rename_success));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Deletes one finished video: the database row first, then the file in the Movies directory
     * when there is no uri, or the MediaStore entry when there is one.
     */
    private void deleteFile(VideoInfo videoInfo) {
        Observable.just(videoInfo).map(new Function<VideoInfo, String>() {
            @Override
            public String apply(VideoInfo _videoInfo) throws Throwable {
                try{
                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().delete(_videoInfo);
                    // videoInfo and _videoInfo are the same object here, since Observable.just
                    // emits the argument it was given.
                    if(TextUtils.isEmpty(videoInfo.getUri())){
                        File file = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), _videoInfo.getFileName() + "." + _videoInfo.getType());
                        file.delete();
                    }else{
                        BaseApp.getInstance().getContentResolver().delete(Uri.parse(_videoInfo.getUri()), null, null);
                    }
                }catch(Throwable e){
                    // On failure null is returned, which again routes to onError, so no success
                    // toast shows.
                    e.printStackTrace();
                    return null;
                }
                return "";
            }
        }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<String>(null, true){
            @Override
            public void onNext(String s) {
                super.onNext(s);
                ToastUtil.showToast(getString(R.string.delete_success));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Bulk delete: all records go in one deleteInTx transaction, then each file or MediaStore
     * entry is removed in turn; an error partway stops the loop with the rest untouched.
     */
    private void deleteFile(List<VideoInfo> videoInfos) {
        Observable.just(videoInfos).map(new Function<List<VideoInfo>, String>() {
            @Override
            public String apply(List<VideoInfo> _videoInfos) throws Throwable {
                try{
                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().deleteInTx(_videoInfos);
                    for(VideoInfo videoInfo : _videoInfos){
                        if(TextUtils.isEmpty(videoInfo.getUri())){
                            File file = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), videoInfo.getFileName() + "." + videoInfo.getType());
                            file.delete();
                        }else{
                            BaseApp.getInstance().getContentResolver().delete(Uri.parse(videoInfo.getUri()), null, null);
                        }
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                    return null;
                }
                return "";
            }
        }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<String>(null, true){
            @Override
            public void onNext(String s) {
                super.onNext(s);
                ToastUtil.showToast(getString(R.string.delete_success));
                // After a bulk delete nothing is checked, so the count and the delete button go
                // back to the empty state.
                checkedCount = 0;
                selectCountChange(checkedCount);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void initEvent() {
        // Loads finished records when pageType is ED and in-progress ones otherwise.
        getDownloadList(pageType == FromType.ED);
    }

    /**
     * Both modes use the same row layout and differ only in setEd; the in-progress mode also turns
     * off change animations since progress redraws call notifyItemChanged often.
     */
    private void initView() {
        mRecView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));
        if(pageType == FromType.ED){
            downloadListAdapter = new DownloadListAdapter(R.layout.item_downloading_downloaded, null);
            downloadListAdapter.setEd(true);
            mRecView.setAdapter(downloadListAdapter);
        }else{
            downloadListAdapter = new DownloadListAdapter(R.layout.item_downloading_downloaded, null);
            downloadListAdapter.setEd(false);
            mRecView.setAdapter(downloadListAdapter);
            ((SimpleItemAnimator)mRecView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Shown while the list is empty; its h9 child opens JiaochengActivity.
        downloadListAdapter.setEmptyView(R.layout.layout_empty_down);
        downloadListAdapter.getEmptyLayout().findViewById(R.id.h9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), JiaochengActivity.class));
            }
        });
    }

    /**
     * Called by the host when a download finishes: the finished list reloads from the database,
     * and the in-progress list drops its first row with that file name.
     */
    public void downloadSuccess(String fileName) {
        if(pageType == FromType.ED){
            getDownloadList(true);
        }else{
            if(videoInfos != null){
                for(VideoInfo videoInfo : videoInfos){
                    if(TextUtils.equals(videoInfo.getFileName(), fileName)){
                        // Returning right after the remove ends the for-each loop, which would
                        // otherwise throw ConcurrentModificationException on the next step.
                        videoInfos.remove(videoInfo);
                        downloadListAdapter.notifyDataSetChanged();
                        // Sets the empty view again once the last row is gone.
                        if(downloadListAdapter.getData().size() == 0){
                            downloadListAdapter.setEmptyView(R.layout.layout_empty_down);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Redraws the first row whose file name matches; the videoInfos check keeps it a no-op before
     * the first load.
     */
    public void downloadFailed(String fileName) {
        if(videoInfos != null){
            for(int i = 0; i < downloadListAdapter.getData().size(); i++){
                if(TextUtils.equals(downloadListAdapter.getItem(i).getFileName(), fileName)){
                    downloadListAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Only the in-progress list reacts; the matching row is redrawn so the adapter shows the state
     * held on its record.
     */
    public void updateProgress(String fileName, int percent, long speed, String downloadSize, long downloaded, long total) {
        if(pageType == FromType.ING){
            if(downloadListAdapter != null){
                for(int i = 0; i < downloadListAdapter.getData().size(); i++){
                    // Rows are matched by file name; only the first match is redrawn.
                    if(TextUtils.equals(downloadListAdapter.getItem(i).getFileName(), fileName)){
                        downloadListAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts every idle entry or pauses every running one, asking the service per entry so rows
     * already in the wanted state are skipped.
     */
    public void startPauseAllDownlaod(boolean start) {
        // Before the list has loaded there is nothing to start or pause.
        if(pageType == FromType.ING && videoInfos != null){
            if(PreData.getDB(BaseApp.getInstance(), "DOANLOAD_WIFI", false)){
                CommonUtils.isWIFINetwork(BaseApp.getInstance());
            }
            for(VideoInfo videoInfo : videoInfos){
                // setStartDownload is set before each service call so the final
                // notifyDataSetChanged draws the new state; a RemoteException is printed and the
                // loop moves on.
                if(start){
                    try {
                        if(!((DownloadActivity)requireActivity()).muDownloadInterface.isDownloading(videoInfo)){
                            videoInfo.setStartDownload(true);
                            ((DownloadActivity)requireActivity()).muDownloadInterface.addDownloadResouse(videoInfo);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        if(((DownloadActivity)requireActivity()).muDownloadInterface.isDownloading(videoInfo)){
                            videoInfo.setStartDownload(false);
                            try {
                                ((DownloadActivity)requireActivity()).muDownloadInterface.pauseDownloadResouse(videoInfo, false);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // One full redraw after the loop instead of one per entry.
            downloadListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks every row in the finished list and sets the count to its size, e.g. 5 rows give 5;
     * nothing happens in the in-progress mode or before loading.
     */
    public void selectAll() {
        if(pageType == FromType.ED){
            checkedCount = 0;
            if(videoInfos != null){
                for(VideoInfo videoInfo : videoInfos){
                    videoInfo.setChecked(true);
                    checkedCount++;
                }
                downloadListAdapter.notifyDataSetChanged();
                selectCountChange(checkedCount);
            }
        }
    }

    /**
     * Any count above 0 tells the host there is a selection and gives the delete button its active
     * background; 0 or less sets the other one.
     */
    private void selectCountChange(int checkedCount) {
        if(checkedCount > 0){
            ((DownloadActivity)requireActivity()).setHasSelection(true);
            mTvDelete.setBackgroundResource(R.drawable.f6do);
        }else{
            ((DownloadActivity)requireActivity()).setHasSelection(false);
            mTvDelete.setBackgroundResource(R.drawable.di);
        }
        videoInfos.size();
    }

    /**
     * Entering or leaving edit mode clears every check and resets the count; the delete button is
     * visible only while edit is true.
     */
    public void startCancelEdit(boolean edit) {
        if(pageType == FromType.ED){
            if(videoInfos != null){
                for(VideoInfo videoInfo : videoInfos){
                    videoInfo.setChecked(false);
                }
                downloadListAdapter.startCancelEdit(edit);
                checkedCount = 0;
                mTvDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
                selectCountChange(checkedCount);
                // The listener is reinstalled on every call and collects the checked rows from the
                // adapter data at click time, so it always deletes the current selection.
                mTvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<VideoInfo> videoInfos = new ArrayList<>();
                        for(VideoInfo videoInfo : downloadListAdapter.getData()){
                            if(videoInfo.isChecked()){
                                videoInfos.add(videoInfo);
                            }
                        }
                        deleteFile(videoInfos);
                        // Rows leave the list at once while the storage delete runs
                        // asynchronously; the count is reset only when that delete reports
                        // success.
                        downloadListAdapter.getData().removeAll(videoInfos);
                        downloadListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Removes only the database record and leaves files and MediaStore entries in place.
     */
    private void deleteDownload(VideoInfo videoInfo) {
        Observable.just(videoInfo).map(new Function() {
            @Override
            public Object apply(Object _videoInfo) throws Throwable {
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().delete((VideoInfo) _videoInfo);
                return _videoInfo;
            }
        }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<String>(null, true){
            @Override
            public void onNext(String s) {
                super.onNext(s);
            }
        });
    }

    /**
     * Queries records whose IsCopySuccess equals downloaded, newest DownloadTime first, filters
     * them, and emits one list.
     */
    private void getDownloadList(boolean downloaded) {
        Observable.create(new ObservableOnSubscribe<ArrayList<VideoInfo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ArrayList<VideoInfo>> emitter) {
                try {
                    ArrayList<VideoInfo> videos = (ArrayList<VideoInfo>) BaseApp.getInstance().getDaoSession().getVideoInfoDao().queryBuilder()
                            .where(VideoInfoDao.Properties.IsCopySuccess.eq(downloaded))
                            .orderDesc(VideoInfoDao.Properties.DownloadTime)
                            .list();
                    if(!downloaded){
                        // wait until the download service is bound
                        while(true){
                            if(((DownloadActivity)requireActivity()).muDownloadInterface != null){
                                break;
                            }
                            Thread.sleep(100);
                        }
                        if(PreData.getDB(BaseApp.getInstance(), "DOANLOAD_WIFI", false)){
                            CommonUtils.isWIFINetwork(BaseApp.getInstance());
                        }
                        ArrayList<VideoInfo> _videos = new ArrayList<>();
                        for(VideoInfo videoInfo : videos){
                            // Each record's start flag mirrors the service's isDownloading answer
                            // so rows open in the right state.
                            if(((DownloadActivity)requireActivity()).muDownloadInterface.isDownloading(videoInfo)){
                                videoInfo.setStartDownload(true);
                            }else{
                                videoInfo.setStartDownload(false);
                            }

                            _videos.add(videoInfo);
                        }
                        emitter.onNext(_videos);
                    }else{
                        ArrayList<VideoInfo> _videos = new ArrayList<>();
                        for(VideoInfo videoInfo : videos){
                            // API 28 and below keep a record only if its file exists in the Movies
                            // directory; otherwise the record is deleted from the database.
                            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                                File file = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), videoInfo.getFileName() + "." + videoInfo.getType());
                                if(file.exists()){
                                    _videos.add(videoInfo);
                                }else{
                                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().delete(videoInfo);
                                }

                            }else{
                                // Newer versions keep a record if MediaStore knows its display
                                // name or if it has a non-empty path; otherwise it is deleted.
                                if(FileUtil.getIdFromDisplayName(BaseApp.getInstance().getContentResolver(), videoInfo.getFileName() + "." + videoInfo.getType()) != null){
                                    _videos.add(videoInfo);
                                }else{
                                    if(!TextUtils.isEmpty(videoInfo.getPath())){
                                        _videos.add(videoInfo);
                                    }else{
                                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().delete(videoInfo);
                                    }
                                }
                            }
                        }
                        emitter.onNext(_videos);
                    }

                    // Errors are only printed and nothing is emitted, so a failed load leaves the
                    // shown list unchanged and videoInfos null on the first load.
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle()).subscribe(new BaseObserver<ArrayList<VideoInfo>>(null, false){
            @Override
            public void onNext(ArrayList<VideoInfo> loaded) {
                super.onNext(loaded);
                for(VideoInfo videoInfo : loaded){
                    videoInfo.setChecked(false);
                }
                showVideoList(loaded);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from PlayActivity redraws the finished list so rows reflect any change made
        // during playback.
        if(requestCode == PLAY_RESOULT){
            if(pageType == FromType.ED){
                downloadListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showVideoList(ArrayList<VideoInfo> videos) {
        // Keeps the list in videoInfos for the public methods, then gives it to the adapter if it
        // exists.
        videoInfos = videos;
        if(downloadListAdapter != null){
            downloadListAdapter.setNewInstance(videoInfos);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Mode values for pageType: ED (0) is the finished list and ING (1) the in-progress list;
     * source retention means the check only happens at build time.
     */
    @IntDef({FromType.ED, FromType.ING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FromType{
        int ED = 0;
        int ING = 1;
    }
}
