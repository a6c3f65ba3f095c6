package com.calroro.w10launcher.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Reads the FTP server's settings from the default preferences. The served folder is
 * PREF_START_DIR, by default the top folder the storage root lies in (/storage for
 * /storage/emulated/0), so that a shared file's path less its first segment leads to it.
 */
public class LoadPrefsUtil {
    public static final String PREF_START_DIR = "ftpStartDir";

    public static class PrefsBean {
        public final File startDir;

        PrefsBean(File startDir) {
            this.startDir = startDir;
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefsBean loadPrefs(SharedPreferences prefs) {
        String dir = prefs.getString(PREF_START_DIR, null);
        return new PrefsBean(dir != null ? new File(dir) : storageTop());
    }

    private static File storageTop() {
        File dir = Environment.getExternalStorageDirectory().getAbsoluteFile();
        while (dir.getParentFile() != null && dir.getParentFile().getParentFile() != null) {
            dir = dir.getParentFile();
        }
        return dir;
    }
}
