package com.calroro.w10launcher.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;

import java.io.File;

/**
 * A file server run as a started service: each start request (EXTRA_PORT, EXTRA_HOME) serves
 * EXTRA_HOME on EXTRA_PORT, stopping the service stops the server. port keeps the port of the
 * last start; ServicesStartingService toggles the server on it.
 */
public abstract class AbstractServerService extends Service {
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_HOME = "home";
    public static int port = Integer.parseInt(MainActivity.FTP_PORT);

    /** Serves home on port, replacing a server on another port; false when it cannot. */
    protected abstract boolean launchServer(int port, File home);

    protected abstract void stopServer();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        port = intent.getIntExtra(EXTRA_PORT, port);
        if (!launchServer(port, new File(intent.getStringExtra(EXTRA_HOME)))) {
            Toast.makeText(this, getString(R.string.server_start_failed, port), Toast.LENGTH_LONG)
                    .show();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }
}
