package com.calroro.w10launcher.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.calroro.w10launcher.prefs.LoadPrefsUtil;
import com.calroro.w10launcher.util.ServicesStartStopUtil;

public class ServicesStartingService extends Service {

    public ServicesStartingService() {
    }

    /**
     * No binder is offered, so the service works only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The intent and flags are never read, so a null intent is harmless. Each request toggles once
     * and returns START_STICKY_COMPATIBILITY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getBaseContext();
        // Toggle: start the servers if none is running, otherwise stop them
        if (!ServicesStartStopUtil.checkServicesRunning(context).atLeastOneRunning()) {
            SharedPreferences prefs = LoadPrefsUtil.getPrefs(context);
            ServicesStartStopUtil.startServers(context,
                    LoadPrefsUtil.loadPrefs(prefs),
                    null, AbstractServerService.port);
        } else {
            ServicesStartStopUtil.stopServers(context);
        }
        // Stop right after the single toggle so the service does not stay running between
        // requests.
        stopSelf();
        return START_STICKY_COMPATIBILITY;
    }

}
