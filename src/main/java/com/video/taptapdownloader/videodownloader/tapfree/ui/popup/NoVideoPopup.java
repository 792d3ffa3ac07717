/*
 * Centered dialog for reporting the current page URL as a page where no video was found. Tapping
 * r8 posts the url, the device brand and model, and the app version code as a form through OkHttp.
 * The response body is decrypted with AESUtils and trimmed, and on success the dialog switches to
 * a thank-you state that shows the reported URL. The request runs through RxUtils.rxScheduler and
 * the activity's bindToLifecycle, so the context passed in must be a BaseActivity. isFeedback
 * blocks a second send while one is pending or after one has succeeded.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.base.zase.AESUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import razerdp.basepopup.BasePopupWindow;

public class NoVideoPopup extends BasePopupWindow implements View.OnClickListener {

    TextView mCancel;
    ImageView mClose;
    TextView mTvTitle;
    TextView mTvTip1;
    TextView mTvTip2;
    TextView mok;
    LinearLayout mDown;
    ProgressBar mProgress;
    private String url;
    private BaseActivity activity;

    public NoVideoPopup(Context context,String url) {
        super(context);
        setContentView(onCreateContentView());
        // The cast throws ClassCastException for any context that isn't a BaseActivity. The
        // activity is needed later for bindToLifecycle.
        this.activity = (BaseActivity)context;
        this.url = url;
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_no_video);
        mCancel = view.findViewById(R.id.qn);
        mClose = view.findViewById(R.id.ip);
        mDown = view.findViewById(R.id.jz);
        mProgress = view.findViewById(R.id.mh);
        mTvTip1 = view.findViewById(R.id.rn);
        mTvTip2 = view.findViewById(R.id.ro);
        mTvTitle = view.findViewById(R.id.rp);
        mok = view.findViewById(R.id.r8);
        // r8 and qn share the onClick below, while the close icon dismisses directly.
        mok.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {dismiss();
            }
        });

        initView();

        return view;
    }

    private void initView() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.qn:
                dismiss();
                break;
            case R.id.r8:
                // Ignores repeat taps while a request is in flight or after a successful report.
                if(isFeedback){
                    return;
                }
                isFeedback = true;
                mProgress.setVisibility(View.VISIBLE);
                //公共参数 url device version
                Observable.create(new ObservableOnSubscribe<String >() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        // enqueue runs the call on OkHttp's own thread and returns at once, so
                        // this try only covers building the request. Network failures arrive
                        // through onFailure instead.
                        try{
                            OkHttpClient okHttpClient = new OkHttpClient();
                            FormBody.Builder formBody = new FormBody.Builder();
                            formBody.add("url",url);
                            Request request = new Request.Builder()
                                    .url(Constants.server("http://feedback.example/Videodw/feedbackurl"))
                                    .post( formBody.add("device",Build.BRAND+"_"+Build.MODEL)
                                            .add("version",String.valueOf(CommonUtils.getVersionCode(getContext())))
                                            .build())
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Any IOException becomes a generic error, which reaches
                                    // onError below and re-enables sending so the user can retry.
                                    emitter.onError(new Exception("error"));
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // onNext below only changes the UI; it never reads the
                                    // decrypted text.
                                    emitter.onNext(AESUtils.decrypt(response.body().string()).trim());
                                    emitter.onComplete();
                                }
                            });
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                }).compose(RxUtils.rxScheduler()).compose(activity.bindToLifecycle()).subscribe(new BaseObserver<String >(null){
                    @Override
                    public void onNext(String  s) {
                        super.onNext(s);
                        // Success: shows the thank-you title and the reported URL, hides the send
                        // button and the jz row, relabels cancel as OK and stops the spinner.
                        // isFeedback stays true.
                        mTvTitle.setText(R.string.thanks_feed);
                        mTvTip1.setText(url);
                        mTvTip1.setVisibility(View.VISIBLE);
                        mTvTip2.setText(R.string.found_video_msg2);
                        mok.setVisibility(View.GONE);
                        mDown.setVisibility(View.GONE);
                        mCancel.setText(R.string.ok);
                        mProgress.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Clears the guard so r8 can send again after a failure.
                        isFeedback = false;
                        mProgress.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }

    private ClickListener clickListener;
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ClickListener{
        void loadUrl(String url);
    }

    /**
     * Set when a send starts; cleared only in onError.
     */
    private boolean isFeedback;



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
