/*
 * A bottom popup that shows one or more VideoInfo variants of a video, lets the user pick one,
 * rename it and hand it to a ClickListener. setData must come first: it stores the list that every
 * handler reads, marks the first entry checked, fills the header and shows the popup. The checked
 * flag on each VideoInfo is the only selection state: selectItem moves it, renameStatus and the
 * rename OK button read and write the checked entry's file name, and the download button sends the
 * chosen entry through the AppManage callback, a storage-permission request and finally
 * download(), which calls click and dismisses.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pesonal.adsdk.AppManage;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.VideoInfoAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Pattern;

import razerdp.basepopup.BasePopupWindow;

public class DownloadListPopup extends BasePopupWindow {
    private ClickListener clickListener;
    LinearLayout mDownloadBt;
    LinearLayout mFenbianlvView;
    ImageView mIvIcon;
    RecyclerView mList;
    EditText mTvName;
    TextView mTvRename;
    TextView mTvRenameCancel;
    TextView mTvRenameOk;
    TextView mTvSize;
    private VideoInfoAdapter videoInfoAdapter;
    /**
     * Holds the caller's list itself, not a copy, so checked flags and new file names are written
     * straight into the caller's VideoInfo objects.
     */
    private List<VideoInfo> videoInfos;

    /**
     * click receives the single entry chosen for download.
     */
    public interface ClickListener {
        void actionbar();

        void click(VideoInfo videoInfo);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DownloadListPopup(Context context) {
        super(context);
        // onCreateContentView binds the views and builds the adapter, which setData relies on.
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_download_list);
        // Lets the popup adjust for the soft keyboard that rename mode opens.
        setAdjustInputMethod(true);
        mDownloadBt = view.findViewById(R.id.jz);
        mFenbianlvView = view.findViewById(R.id.k0);
        mIvIcon = view.findViewById(R.id.iy);
        mList = view.findViewById(R.id.n7);
        mTvName = view.findViewById(R.id.r4);
        mTvRename = view.findViewById(R.id.rb);
        mTvRenameCancel = view.findViewById(R.id.rc);
        mTvRenameOk = view.findViewById(R.id.rd);
        mTvSize = view.findViewById(R.id.rh);
        initView();
        return view;
    }

    private void initView() {
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; setData fills it only when the list has more than one entry.
        videoInfoAdapter = new VideoInfoAdapter(R.layout.item_download_list, null);
        mList.setAdapter(videoInfoAdapter);
        videoInfoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override // com.chad.library.adapter.base.listener.OnItemClickListener
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DownloadListPopup.this.selectItem(adapter, position);
            }
        });
        mDownloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The download starts only when AppManage invokes callbackCall, so nothing happens
                // until that callback runs.
                AppManage.getInstance(getContext()).show_INTERSTIAL(getContext(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // With several entries, the first checked one is downloaded and the search
                        // stops; if none is checked nothing is downloaded. With exactly one entry,
                        // index 0 is used whatever its flag.
                        if (videoInfos.size() > 1) {
                            for (VideoInfo videoInfo : videoInfos) {
                                if (videoInfo.isChecked()) {
                                    Log.e("mylog", "DownloadListPopup uri: " + videoInfo.getUri());
                                    Log.e("mylog", "DownloadListPopup time: " + videoInfo.getDownloadTime());
                                    Log.e("mylog", "DownloadListPopup succ: " + videoInfo.getIsCopySuccess());
                                    startDownload(videoInfo);
                                    return;
                                }
                            }
                            return;
                        }
                        Log.e("mylog", "DownloadListPopup uri: " + videoInfos.get(0).getUri());
                        Log.e("mylog", "DownloadListPopup time: " + videoInfos.get(0).getDownloadTime());
                        Log.e("mylog", "DownloadListPopup succ: " + videoInfos.get(0).getIsCopySuccess());
                        startDownload(videoInfos.get(0));
                    }
                });
            }
        });
        mTvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DownloadListPopup.this.renameStatus(true);
            }
        });
        mTvRenameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DownloadListPopup.this.renameStatus(false);
            }
        });
        mTvRenameOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Every checked entry gets the new name; selectItem keeps that to one.
                for (VideoInfo videoInfo : videoInfos) {
                    if (videoInfo.isChecked()) {
                        // Line breaks are removed first, then each of \ / : * ? " < > | becomes an
                        // underscore, so "my:clip?" plus a newline becomes "my_clip_". The field
                        // holds the bare name here, since leaving rename mode appends "." and the
                        // type.
                        videoInfo.setFileName(Pattern.compile("[\\\\/:\\*\\?\\\"<>\\|]").matcher(mTvName.getText().toString().replaceAll("\r|\n", "")).replaceAll("_"));
                    }
                }
                renameStatus(false);
            }
        });
    }

    /**
     * Single selection: every flag is cleared before the tapped row is set, so exactly one entry
     * stays checked.
     */
    private void selectItem(BaseQuickAdapter adapter, int position) {
        for (VideoInfo info : videoInfos) {
            info.setChecked(false);
        }
        videoInfos.get(position).setChecked(true);
        // A size of zero or less hides the label, keeping its space, as setData does.
        if (videoInfos.get(position).getSize() > 0) {
            mTvSize.setVisibility(View.VISIBLE);
            mTvSize.setText(TimeUtils.convertStorage(videoInfos.get(position).getSize(), true));
        } else {
            mTvSize.setVisibility(View.INVISIBLE);
        }
        // The whole list is redrawn because the previously checked row can be anywhere.
        adapter.notifyDataSetChanged();
        // Leaving rename mode here also refreshes the name field to the newly chosen entry.
        renameStatus(false);
    }

    /**
     * On API 23 and up, WRITE_EXTERNAL_STORAGE is requested through RxPermissions, which needs the
     * context to be a BaseActivity for the cast to succeed. A grant downloads; a denial shows the
     * explanation dialog only while the popup is still showing. Below API 23 the download goes
     * ahead at once.
     */
    private void startDownload(VideoInfo videoInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new RxPermissions((BaseActivity) getContext()).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                @Override
                public final void accept(Boolean granted) {
                    try {
                        if (granted) {
                            download(videoInfo);
                        } else if (isShowing()) {
                            showPermissonDialog(videoInfo);
                        }
                    } catch (Throwable e) {
                        // Errors from download or the dialog are printed and not passed on to the
                        // subscription.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            download(videoInfo);
        }
    }

    /**
     * The popup is dismissed even when no listener is registered.
     */
    private void download(VideoInfo videoInfo) {
        ClickListener listener = clickListener;
        if (listener != null) {
            listener.click(videoInfo);
        }
        dismiss();
    }

    /**
     * OK asks for the permission again: a grant downloads, a denial dismisses the popup. Cancel
     * only closes the dialog and leaves the popup open.
     */
    private void showPermissonDialog(VideoInfo videoInfo) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.permiss_title).setMessage(R.string.permiss_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new RxPermissions((BaseActivity) getContext()).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                        @Override
                        public final void accept(Boolean granted) {
                            try {
                                if (granted) {
                                    download(videoInfo);
                                } else {
                                    dismiss();
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Expects a non-empty list, because index 0 is read without a check. Flags already set on
     * later entries are not cleared here.
     */
    public void setData(List<VideoInfo> list) {
        videoInfos = list;
        // Only an exact size of zero hides the label; any other value is formatted by
        // TimeUtils.convertStorage.
        if (list.get(0).getSize() == 0) {
            mTvSize.setVisibility(View.INVISIBLE);
        } else {
            mTvSize.setVisibility(View.VISIBLE);
            mTvSize.setText(TimeUtils.convertStorage(list.get(0).getSize(), true));
        }
        list.get(0).setChecked(true);
        // A single entry hides the mFenbianlvView container and leaves the adapter untouched,
        // since there is nothing to choose between.
        if (list.size() == 1) {
            mFenbianlvView.setVisibility(View.GONE);
        } else {
            mFenbianlvView.setVisibility(View.VISIBLE);
            videoInfoAdapter.setNewInstance(list);
        }
        // Chunked entries get the static drawable; the others have a frame loaded from their URL.
        if (!list.get(0).getChunked()) {
            loadVideoScreenshot();
        } else {
            mIvIcon.setImageResource(R.drawable.jt);
        }
        // Must follow setChecked above, because renameStatus fills the name from the checked
        // entry.
        renameStatus(false);
        showPopupWindow();
    }

    /**
     * Glide loads the frame at time 0 using the closest frame, with the same drawable as
     * placeholder and on error. It always uses entry 0's URL, not the checked entry's.
     */
    public void loadVideoScreenshot() {
        RequestOptions options = RequestOptions.frameOf(0);
        options.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // The transform returns the bitmap unchanged; updateDiskCacheKey adds the package name
        // plus "RotateTransform" to the disk cache key.
        options.transform(new BitmapTransformation() {

            @Override
            public Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
                return bitmap;
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    messageDigest.update((getContext().getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Glide.with(getContext()).load(videoInfos.get(0).getUrl()).placeholder(R.drawable.jt).error(R.drawable.jt).apply(options).into(mIvIcon);
    }


    /**
     * true enters rename mode: the editable field gets the bare file name, Cancel and OK replace
     * the rename label, the text is selected and the keyboard is shown. false shows the read-only
     * "name.type" text, for example "clip" and "mp4" give "clip.mp4", and hides the keyboard.
     */
    private void renameStatus(boolean showInput) {
        if (showInput) {
            for (VideoInfo videoInfo : videoInfos) {
                if (videoInfo.isChecked()) {
                    mTvName.setText(videoInfo.getFileName());
                    break;
                }
            }
            mTvRename.setVisibility(View.INVISIBLE);
            mTvRenameCancel.setVisibility(View.VISIBLE);
            mTvRenameOk.setVisibility(View.VISIBLE);
            mTvName.setEnabled(true);
            mTvName.requestFocus();
            mTvName.selectAll();
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mTvName, 0);
            return;
        }
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.isChecked()) {
                mTvName.setText(videoInfo.getFileName() + "." + videoInfo.getType());
                break;
            }
        }
        mTvRename.setVisibility(View.VISIBLE);
        mTvRenameCancel.setVisibility(View.INVISIBLE);
        mTvRenameOk.setVisibility(View.INVISIBLE);
        mTvName.setEnabled(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mTvName, 0);
        imm.hideSoftInputFromWindow(mTvName.getWindowToken(), 0);
        // Reapplies fullscreen, hidden navigation and sticky immersive flags to the popup's
        // content view after the keyboard closes.
        getPopupWindow().getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public Animator onCreateShowAnimator() {
        // Slides up from its own height to 0 in 100 ms; the dismiss animator below reverses it.
        ObjectAnimator anim = ObjectAnimator.ofFloat(getContentView(), "translationY", getContentView().getHeight(), 0.0f);
        anim.setDuration(100);
        return anim;
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public Animator onCreateDismissAnimator() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(getContentView(), "translationY", 0.0f, getContentView().getHeight());
        anim.setDuration(100);
        return anim;
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public void onDestroy() {
        super.onDestroy();
    }
}
