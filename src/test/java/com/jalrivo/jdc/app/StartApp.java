/*
 * Launches the app under Robolectric the way the launcher would and saves a PNG of each of the
 * first two screens. It starts the package's launch activity and lets three seconds of main-looper
 * time pass, so the delayed start of the next screen fires. It then builds LoginActivity from that
 * started intent.
 */
package com.jalrivo.jdc.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrivo.jdc.app.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host as Android does: the launcher activity, then the login screen it
 * opens; a screenshot of each screen goes under target/. Not part of the test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry for this package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(AppStart.class, launch).setup().get();
        save(start, "target/start.png");

        // getNextStartedActivity gives null when nothing has been started yet, so the delayed
        // start must fire first.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        save(login, "target/login.png");
        System.out.println("started " + next.getComponent().getClassName() + ", screenshots in target/");
    }

    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        ShadowLooper.idleMainLooper();
        // A fixed 480 x 800 frame. The root is measured and laid out at exactly that size so the
        // drawing fills the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // target/ must already exist, as it does under a Maven build. The quality value is ignored
        // for PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
