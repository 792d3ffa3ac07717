/*
 * Collects a feedback message and an email address, checks them, and posts them as a form with the
 * device brand and model and the app version code. The click handler validates in a fixed order:
 * message present, email present, then email format. It stops at the first failure and shows a
 * toast. The request runs through OkHttp's asynchronous call wrapped in an Rx Observable, and the
 * response body is decrypted before the observer shows a toast. Touches that reach the activity
 * itself hide the soft keyboard.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.base.zase.AESUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    EditText mEtEmail;
    EditText mEtMsg;
    ConstraintLayout mRootView;

    @Override
    public void initView() {
        mEtEmail = findViewById(R.id.f1);
        mEtMsg = findViewById(R.id.f2);
        mRootView = findViewById(R.id.dg);
        // R.id.qy is the send control; its clicks go to onClick below, which reads the two
        // EditTexts bound just above.
        findViewById(R.id.qy).setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // An activity only receives touches that no child view consumed, so this fires for taps on
        // empty space, not inside the EditTexts.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Acting only on ACTION_DOWN hides the keyboard once per gesture. The focus and token
        // checks are needed because hideSoftInputFromWindow needs the focused view's window token.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View view) {
        // Both fields are read once and kept final so the anonymous Observable and Callback
        // classes can capture them.
        final String msg = mEtMsg.getText().toString();
        final String email = mEtEmail.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(getString(R.string.feedback_toast1));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(getString(R.string.feedback_toast2));
            return;
        }
        // Reached only with a non-empty email, so the empty-string branch inside isEmail is never
        // the one that fails here.
        if (!isEmail(email)) {
            ToastUtil.showToast(getString(R.string.email_error));
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The form carries email, content, device as BRAND_MODEL (brand "Acme" and
                    // model "X1" give "Acme_X1"), and version as the decimal string of the version
                    // code.
                    FormBody.Builder builder = new FormBody.Builder()
                            .add("email", email)
                            .add("content", msg);
                    Request request = new Request.Builder()
                            .url(Constants.server("https://dw.feedback-host.example/Videodw/feedback"))
                            .post(builder.add("device", Build.BRAND + "_" + Build.MODEL)
                                    .add("version", String.valueOf(CommonUtils.getVersionCode(FeedbackActivity.this)))
                                    .build())
                            .build();
                    // enqueue returns at once, so subscribe finishes before any reply. The emitter
                    // is signalled later from OkHttp's callback thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The IOException is replaced by a plain Exception with message
                            // "error", so the observer never sees the network cause.
                            emitter.onError(new Exception("error"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // onResponse runs for any HTTP status. The whole body is read as a
                            // string, passed to AESUtils.decrypt and trimmed, and the result is
                            // emitted followed by completion.
                            emitter.onNext(AESUtils.decrypt(response.body()
                                    .string()).trim());
                            emitter.onComplete();
                        }
                    });
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).compose(RxUtils.rxScheduler())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<String>(null) {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        // The toast appears for any emitted value; the decrypted text is not
                        // inspected.
                        ToastUtil.showToast(FeedbackActivity.this.getString(R.string.feedback_toast3));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The whole string must match: for "a.b@c-d.com", \w+ takes "a", the group takes ".b", then
     * "c" and "-d", and \.\w+ takes ".com". "a@b" fails because the part after @ needs at least
     * one dot segment. Null and "" return false before the regex runs.
     */
    public static boolean isEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }
        return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
