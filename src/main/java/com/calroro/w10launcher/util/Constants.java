/*
 * Shared constants with no state or behaviour: identifiers for computer-style entries, fragment
 * tags, task names, integer request codes, storage-space keys, market keys and an icon address
 * template.
 */
package com.calroro.w10launcher.util;

public class Constants {
    public static final String THIS_PC_PKG = "computer.this.pc";
    public static final String USER_PKG = "computer.user";
    public static final String NETWORK_PKG = "computer.network";
    public static final String RECYCLE_BIN_PKG = "computer.recycle.bin";

    public final static String FRAGMENT_ONE = "fragment1";
    public final static String FRAGMENT_TWO = "fragment2";
    public final static String DELETE_TASK = "delete";
    public final static String RENAME_TASK = "rename";
    public final static String PASTE_TASK = "paste";
    public final static String ASC_ORDER = "ASC";
    /**
     * The integer codes from here through GALLERY_CODE are pairwise distinct, so a handler
     * comparing an incoming code against them matches at most one.
     */
    final public static int REQUEST_ALARM = 11;
    public final static int FULL_SCREEN_VIEW_ACTIVITY = 10;
    public final static int COLORS_ACTIVITY = 12;
    public final static int THEME_ACTIVITY_CODE = 13;
    public final static int OPEN_DOCUMENT_TREE_ACTIVITY_CODE = 14;
    public final static int BACKGROUND_ACTIVITY_CODE = 15;
    public final static int COMPUTER_LAUNCHER_APPS_ACTIVITY_CODE = 16;
    public static final int CAMERA_PERMISSION_REQUEST = 17;
    public static final int STORAGE_PERMISSION_REQUEST = 18;
    public static final int CAPTURE_IMAGE_CODE = 100;
    public static final int GALLERY_CODE = 200;

    /**
     * Keys under which external storage totals are stored and looked up; each key's text matches
     * its field name in lower case.
     */
    public final static String EXTERNAL_MEMORY_TOTAL_SPACE = "external_memory_total_space";
    public final static String EXTERNAL_MEMORY_FREE_SPACE = "external_memory_free_space";
    public final static String EXTERNAL_MEMORY_USED_SPACE = "external_memory_used_space";

    public static final String APP_MARKET_KEY = "appMarket";
    public static final String THEME_MARKET = "themeMarket";
    public static final String GAMES_MARKET = "gamesMarket";
    public static final String LOCK_MARKET = "lockMarket";
    public static final String APPS_MARKET = "appsMarket";
    /**
     * APPEND_APP_NAME is a marker inside this address for callers to replace; both strings are
     * compile-time constants, so the concatenation is folded by the compiler and the
     * later-declared field is read as its text, not null.
     */
    public static final String PROMOTIONAL_APP_ICON_URL = "http://icons.example/api/AppIcons/images/"+ Constants.APPEND_APP_NAME+".png";
    public static final String APP_ICONS = "AppIconsLite";
    public static final String APPEND_APP_NAME = "append_app_name_here";

}
