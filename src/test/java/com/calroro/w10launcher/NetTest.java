package com.calroro.w10launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.calroro.w10launcher.HTTP.HTTPClient;
import com.calroro.w10launcher.HTTP.OnServerResponseListener;
import com.calroro.w10launcher.services.FtpServerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** For the network tests: waits on background work, plays the system's part for the FTP service. */
public final class NetTest {
    public static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    private static ServiceController<FtpServerService> ftp;

    private NetTest() {
    }

    /** Lets the main looper run until the condition holds (15 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Carries out the app's stop requests, then its start requests, for FtpServerService. */
    public static void runServices() {
        Application app = ApplicationProvider.getApplicationContext();
        while (shadowOf(app).getNextStoppedService() != null) {
            stopServices();
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ftp == null) {
                ftp = Robolectric.buildService(FtpServerService.class, started).create();
            }
            ftp.withIntent(started).startCommand(0, 1);
        }
    }

    public static void stopServices() {
        if (ftp != null) {
            ftp.destroy();
            ftp = null;
        }
    }

    /** The HTTP answers of these addresses, as HTTPClient hands them on. */
    public static List<String> ask(String... ips) throws Exception {
        final List<List<String>> got = new ArrayList<>();
        new HTTPClient(Arrays.asList(ips), new OnServerResponseListener() {
            @Override
            public void onReceiveResponse(List<String> response) {
                got.add(response);
            }
        }).execute();
        until(() -> !got.isEmpty());
        return got.get(0);
    }
}
