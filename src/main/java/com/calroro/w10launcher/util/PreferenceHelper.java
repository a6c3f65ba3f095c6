package com.calroro.w10launcher.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The explorer's settings, read from the default SharedPreferences: folders first and by name
 * ascending until set otherwise.
 */
@SuppressWarnings("deprecation")
public class PreferenceHelper {
    public static final String PREF_DIRS_ON_TOP = "explorer_dirs_on_top";
    public static final String PREF_SORT_FIELD = "explorer_sort_field";
    public static final String PREF_SORT_DIR = "explorer_sort_dir";
    public static final String PREF_FOCUS_ON_PARENT = "explorer_focus_on_parent";

    public enum SortField {
        NAME, MTIME, SIZE
    }

    private final SharedPreferences prefs;

    public PreferenceHelper(Activity context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isShowDirsOnTop() {
        return prefs.getBoolean(PREF_DIRS_ON_TOP, true);
    }

    public SortField getSortField() {
        return SortField.valueOf(prefs.getString(PREF_SORT_FIELD, SortField.NAME.name()));
    }

    /**
     * 1 for ascending ("asc"), -1 for descending.
     */
    public int getSortDir() {
        return "desc".equals(prefs.getString(PREF_SORT_DIR, "asc")) ? -1 : 1;
    }

    public File getStartDir() {
        return Environment.getExternalStorageDirectory();
    }

    public boolean focusOnParent() {
        return prefs.getBoolean(PREF_FOCUS_ON_PARENT, true);
    }

    /**
     * This program shows no EULA, so the first listing never waits for one.
     */
    public boolean isEulaAccepted() {
        return true;
    }
}
