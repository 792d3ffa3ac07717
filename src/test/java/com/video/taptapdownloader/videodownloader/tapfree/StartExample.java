/*
 * Runs the app's start path under Robolectric with native graphics, printing each screen's visible
 * text and saving the last screen as a PNG. A class-level setup starts the replacement server once
 * and prints the address TestHost stored in the system property. The test starts the library
 * providers, opens FirstStartActivity, then twice taps tvStart and builds whatever activity that
 * tap started. The two print helpers name the activity and walk its view tree depth-first.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.ui.FirstStartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: the app as a user starts it, under Robolectric. Not part of `mvn test`
 * (run it with -Dtest=StartExample).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
        System.out.println("replacement server at " + System.getProperty("tapfree.server"));
    }

    @Test
    public void start() throws Exception {
        TestHost.startProviders();
        Activity screen = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        // Each pass prints the current screen, taps its tvStart and replaces screen with the
        // started activity, built from the started intent itself so any extras reach it.
        for (int i = 0; i < 2; i++) {
            print(screen);
            screen.findViewById(R.id.tvStart).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs work the last screen posted so its views are settled before printing and drawing.
        ShadowLooper.idleMainLooper();
        print(screen);
        View root = screen.getWindow().getDecorView();
        // A window that was never laid out reports zero size, and createBitmap rejects a zero
        // dimension, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false for a hidden view or any view under a hidden parent, and returning here
        // skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
