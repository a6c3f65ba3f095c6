/*
 * Static accessors over the app's default SharedPreferences. Each getter reads one key with a
 * fixed default, and each setter stores it with apply(), which updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.calroro.w10launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Launcher settings kept in the default SharedPreferences.
 */
public class Prefs {

    /**
     * All keys here share the default preferences file that PreferenceHelper and Util.getPkgName
     * also read.
     */
    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The screen MainActivity opens on its next resume; null clears it.
     */
    public static void setScreen(Context context, String screen) {
        get(context).edit().putString("screen", screen).apply();
    }

    public static String getScreen(Context context) {
        // Null until setScreen stores a screen.
        return get(context).getString("screen", null);
    }

    /**
     * Drawable name of the folder icon in the current theme, or null.
     */
    public static String getThemeFolderName(Context context) {
        return get(context).getString("themeFolderName", null);
    }

    public static boolean getIsGridInitialised(Context context) {
        // False until setIsGridInitialised(true) is stored, so a fresh install reads as
        // uninitialised.
        return get(context).getBoolean("isGridInitialised", false);
    }

    public static void setIsGridInitialised(Context context, boolean value) {
        get(context).edit().putBoolean("isGridInitialised", value).apply();
    }

    public static boolean getPortFirstTime(Context context) {
        // True until a false is stored; getLandFirstTime keeps its own flag for landscape in the
        // same way.
        return get(context).getBoolean("isPortFirstTime", true);
    }

    public static void setPortFirstTime(Context context, boolean value) {
        get(context).edit().putBoolean("isPortFirstTime", value).apply();
    }

    public static boolean getLandFirstTime(Context context) {
        return get(context).getBoolean("isLandFirstTime", true);
    }

    public static void setLandFirstTime(Context context, boolean value) {
        get(context).edit().putBoolean("isLandFirstTime", value).apply();
    }

    /**
     * Desktop cell size: 0 large, 1 medium, 2 small.
     */
    public static int getGridPos(Context context) {
        // 0, the large size, when nothing was stored.
        return get(context).getInt("gridPos", 0);
    }

    /**
     * Stored as a String, so it must be read back with getString.
     */
    public static void setThemeCount(Context context, String count) {
        get(context).edit().putString("themeCount", count).apply();
    }
}
