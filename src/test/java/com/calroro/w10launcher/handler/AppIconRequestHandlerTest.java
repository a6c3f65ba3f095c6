/*
 * Checks that AppIconRequestHandler and ChangeAppIconRequestHandler both let Picasso load a bitmap
 * for an app-icon URI made from a label followed by a package. Picasso must yield nothing for an
 * app that is listed but not installed, or not listed. The shadow package manager knows only the
 * Mail activity; Notes is listed but not installed, and Gone is in neither list.
 */
package com.calroro.w10launcher.handler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import com.calroro.w10launcher.interfaces.Item;
import com.calroro.w10launcher.model.AppDetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Picasso loads an app's icon by its "app-icon" URI through either handler. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppIconRequestHandlerTest {

    /**
     * Sets only label, package and an activity name of pkg.Main; it does not register the package
     * with the package manager.
     */
    private static AppDetail app(String label, String pkg) {
        AppDetail app = new AppDetail();
        app.label = label;
        app.pkg = pkg;
        app.info = new ActivityInfo();
        app.info.name = pkg + ".Main";
        return app;
    }

    /** Picasso refuses synchronous loads on the main thread, so this loads on another one. */
    private static Bitmap load(Activity activity, RequestHandler handler, String name) throws Exception {
        // Each load gets a new Picasso with only this handler added, shut down afterwards, so no
        // loads share an instance.
        Picasso picasso = new Picasso.Builder(activity).addRequestHandler(handler).build();
        AtomicReference<Object> result = new AtomicReference<>();
        // Failures are caught on the worker thread and rethrown on the test thread; when Picasso
        // returns no bitmap, the null result passes through.
        Thread t = new Thread(() -> {
            try {
                result.set(picasso.load(AppIconRequestHandler.getUri(name)).get());
            } catch (Exception e) {
                result.set(e);
            }
        });
        t.start();
        // join waits for the load to end before the result is read.
        t.join();
        picasso.shutdown();
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (Bitmap) result.get();
    }

    @Test
    public void bothHandlersLoadAnInstalledAppsIconAndNothingForAMissingOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.mail", "com.example.mail.Main"));
        ArrayList<AppDetail> apps = new ArrayList<>();
        apps.add(app("Notes", "com.example.notes"));
        apps.add(app("Mail", "com.example.mail"));
        // AppIconRequestHandler takes Item entries and ChangeAppIconRequestHandler takes
        // AppDetail, but both get the same two apps.
        ArrayList<Item> items = new ArrayList<Item>(apps);

        // The URI name is the label joined directly to the package, e.g. "Mail" +
        // "com.example.mail".
        assertNotNull(load(activity, new AppIconRequestHandler(activity, items), "Mailcom.example.mail"));
        assertNotNull(load(activity, new ChangeAppIconRequestHandler(activity, apps), "Mailcom.example.mail"));
        // Notes is in the list, but no activity is registered for its package, so the load gives
        // null.
        assertNull(load(activity, new AppIconRequestHandler(activity, items), "Notescom.example.notes"));
        // A name no entry has, as after the app was removed, fails the load.
        assertNull(load(activity, new AppIconRequestHandler(activity, items), "Gonecom.example.gone"));
        assertNull(load(activity, new ChangeAppIconRequestHandler(activity, apps), "Gonecom.example.gone"));
    }
}
