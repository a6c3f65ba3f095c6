/*
 * Drives start-up through Robolectric in an 800x480 landscape configuration. Native graphics mode
 * is used so the drawing has real pixels. The splash activity is built and run, and its storage
 * request is answered as granted. The activity it then starts is built from that very intent. The
 * test advances main-looper time between steps and finally draws the decor view into a bitmap.
 */
package com.calroro.w10launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calroro.w10launcher.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program as a user would (README: "Start"): SplashActivity asks for storage, the permission is granted,
 * MainActivity opens, and a screenshot of what it shows is saved as a PNG whose path is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Four seconds of main-looper time let the splash's delayed work run up to its permission
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(splash.getApplication()).grantPermissions(SplashActivity.STORAGE_PERMISSION);
        // No dialog is answered here. The grant is first recorded in the shadow application, so
        // later permission checks agree with the granted results passed straight to the callback.
        splash.onRequestPermissionsResult(10, SplashActivity.STORAGE_PERMISSION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is read from the intent rather than named, so whichever activity the splash
        // started is built, with the same intent and its extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = main.getWindow().getDecorView();
        // The size is the decor view's laid-out size, which the qualifiers fix; a zero width or
        // height would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The system property "screenshot" overrides the output path. A relative path resolves
        // against the working directory, and missing parent folders are created.
        File png = new File(System.getProperty("screenshot", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the desktop: " + png);
    }
}
