/*
 * Thin wrappers around FtpServerService. startServers builds a start intent carrying the port and
 * the home path, stopServers stops the service by class, and checkServicesRunning copies the
 * service's static running flag into a ServersRunning value.
 */
package com.calroro.w10launcher.util;

import android.content.Context;
import android.content.Intent;

import com.calroro.w10launcher.prefs.LoadPrefsUtil;
import com.calroro.w10launcher.services.AbstractServerService;
import com.calroro.w10launcher.services.FtpServerService;

import java.io.File;

/** Starts, stops and checks the app's file server (FtpServerService). */
public class ServicesStartStopUtil {

    /**
     * Snapshot taken at check time; it does not follow later starts or stops.
     */
    public static class ServersRunning {
        public final boolean ftp;

        ServersRunning(boolean ftp) {
            this.ftp = ftp;
        }

        public boolean atLeastOneRunning() {
            return ftp;
        }
    }

    public static ServersRunning checkServicesRunning(Context context) {
        return new ServersRunning(FtpServerService.isRunning());
    }

    /** Serves home, or the prefs' start folder when home is null, on port. */
    public static void startServers(Context context, LoadPrefsUtil.PrefsBean prefs, File home,
                                    int port) {
        Intent intent = new Intent(context, FtpServerService.class);
        intent.putExtra(AbstractServerService.EXTRA_PORT, port);
        // The home goes out as an absolute path string. When home is null, prefs.startDir must be
        // non-null or this throws NullPointerException.
        intent.putExtra(AbstractServerService.EXTRA_HOME,
                (home != null ? home : prefs.startDir).getAbsolutePath());
        context.startService(intent);
    }

    public static void stopServers(Context context) {
        context.stopService(new Intent(context, FtpServerService.class));
    }
}
