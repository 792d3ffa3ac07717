package com.video.taptapdownloader.videodownloader.tapfree.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;

/**
 * Short toasts through the application context, so any screen, service or worker may call it. A
 * thread without a Looper has the toast posted to the main thread.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        if (Looper.myLooper() == null) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(msg));
            return;
        }
        Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
