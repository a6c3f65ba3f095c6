/*
 * Drives SplashActivity through its storage permission request and the two possible answers. The
 * startAndAsk helper starts the activity and advances the main looper four seconds of virtual
 * time, then checks that a permission request with code 10 was made. Each test then passes a
 * result to onRequestPermissionsResult. It checks what the activity started, whether it is
 * finishing, and what it saved or showed.
 */
package com.calroro.w10launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calroro.w10launcher.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The result arrays below hold two entries, one for each permission in this list, so they
     * assume the list has exactly two.
     */
    private static final String[] PERMS = SplashActivity.STORAGE_PERMISSION;

    private SplashActivity startAndAsk(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // idleFor moves virtual time forward and runs anything posted with a delay of up to four
        // seconds; the request-code assertion below only holds after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SplashActivity splash = controller.get();
        assertEquals(10, shadowOf(splash).getLastRequestedPermission().requestCode);
        return splash;
    }

    @Test
    public void grantedOpensMainActivityAndKeepsTheScreenExtra() {
        SplashActivity splash = startAndAsk(new Intent().putExtra("screen", "Network"));
        // Also grants the permissions in the shadow application, so any later permission check
        // agrees with the granted result passed in.
        shadowOf(splash.getApplication()).grantPermissions(PERMS);
        splash.onRequestPermissionsResult(10, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Two more seconds of virtual time let a delayed start of the next activity run before the
        // started intents are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Network", Prefs.getScreen(splash));
    }

    @Test
    public void deniedSaysSoAndCloses() {
        SplashActivity splash = startAndAsk(new Intent());
        // Both permissions report that a rationale should be shown before the denied result is
        // delivered.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        splash.onRequestPermissionsResult(10, PERMS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Required permission is not granted.!", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Drains every recorded started intent and requires each to have no component, so no
        // explicit activity such as MainActivity was launched; an empty queue passes.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; )
            assertEquals(null, started.getComponent());
    }
}
