/*
 * A bottom popup that lists the VideoInfo entries from every list held in an LRULinkedHashMap and
 * passes the checked ones to a ClickListener in a single call. setData flattens the map into a new
 * list, gives it to the adapter, scrolls to the last row and shows the popup. The download button
 * goes through the AppManage callback, then a storage-permission request on API 23 and up, then
 * download(), which filters by isChecked and dismisses. This class reads the checked flags but
 * never sets them.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AppManage;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.VideoInfoAdapter2;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.LRULinkedHashMap;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

public class DownloadListPopup2 extends BasePopupWindow {
    private ClickListener clickListener;
    LinearLayout mDownloadBt;
    RecyclerView mList;
    private VideoInfoAdapter2 videoInfoAdapter;
    /**
     * Built fresh by each setData call, but it holds the same VideoInfo objects as the map's
     * lists.
     */
    private List<VideoInfo> videoInfos;

    public interface ClickListener {
        /**
         * Receives only the checked entries, in list order; the list can be empty.
         */
        void click(List<VideoInfo> list);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DownloadListPopup2(Context context) {
        super(context);
        // Builds the adapter that setData later fills.
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_download_list2);
        mDownloadBt = view.findViewById(R.id.jz);
        mList = view.findViewById(R.id.na);
        initView();
        return view;
    }

    private void initView() {
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        videoInfoAdapter = new VideoInfoAdapter2(R.layout.item_download_list2, null);
        mList.setAdapter(videoInfoAdapter);
        mDownloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The download starts only when AppManage invokes callbackCall.
                AppManage.getInstance(getContext()).show_INTERSTIAL(getContext(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        startDownload(videoInfos);
                    }
                });
            }
        });
    }

    /**
     * Same permission flow as the single-entry popup: a grant downloads, a denial shows the
     * explanation dialog only while this popup is showing, and below API 23 the download runs at
     * once.
     */
    private void startDownload(List<VideoInfo> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new RxPermissions((BaseActivity) getContext()).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                @Override
                public final void accept(Boolean granted) {
                    try {
                        if (granted) {
                            download(list);
                        } else if (isShowing()) {
                            showPermissonDialog(list);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            download(list);
        }
    }

    /**
     * The result is a new list, so the listener never gets videoInfos itself. With three entries
     * where the first and third are checked, click receives those two in that order.
     */
    private void download(List<VideoInfo> list) {
        if (clickListener != null) {
            ArrayList<VideoInfo> checked = new ArrayList<>();
            for (VideoInfo videoInfo : list) {
                if (videoInfo.isChecked()) {
                    checked.add(videoInfo);
                }
            }
            clickListener.click(checked);
        }
        // Runs whether or not a listener is set.
        dismiss();
    }

    /**
     * OK requests the permission again, downloading on a grant and dismissing the popup on a
     * denial; Cancel only closes the dialog.
     */
    private void showPermissonDialog(List<VideoInfo> list) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.permiss_title).setMessage(R.string.permiss_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new RxPermissions((BaseActivity) getContext()).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                        @Override
                        public final void accept(Boolean granted) {
                            try {
                                if (granted) {
                                    download(list);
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
     * The lists are appended in the map's iteration order; for example a -> [v1, v2] and b -> [v3]
     * give [v1, v2, v3].
     */
    public void setData(LRULinkedHashMap<String, List<VideoInfo>> map) {
        videoInfos = new ArrayList<>();
        // Iterate over a copy of the map
        Map<String, List<VideoInfo>> copy = (Map<String, List<VideoInfo>>) map.clone();
        for (Map.Entry<String, List<VideoInfo>> entry : copy.entrySet()) {
            videoInfos.addAll(entry.getValue());
        }
        videoInfoAdapter.setNewInstance(videoInfos);
        // Scrolls to the last appended entry, which is index 2 in the example above.
        mList.scrollToPosition(videoInfos.size() - 1);
        showPopupWindow();
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public Animator onCreateShowAnimator() {
        // Slides up from its own height to 0 in 100 ms; the dismiss animator below runs the same
        // path in reverse.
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
