package desktop.Entity;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One desktop cell or folder item. A new item is an empty cell ("AppEmpty") with no place: xP, yP
 * (portrait) and xL, yL (landscape) stay -1 until DesktopView places it.
 */
public class ViewItem {
    /**
     * Row id in ViewItemDB, 0 until the item is stored.
     */
    public long id;
    public String label = "";
    /**
     * "AppIcon", "AppFolderIcon", "FileFolderIcon", "AppAdIcon", "SystemIcon", "AppEmpty" or
     * "AppWidget".
     */
    public String type = "AppEmpty";
    public Bitmap icon;
    public String pkg, infoName, url, time, resIdName, themeResIdName, themePackage;
    public boolean useTheme, useMask, isDraging;
    public int xP = -1, yP = -1, xL = -1, yL = -1;
    public View view;
    public int noti_count, notiColor, widgetId;

    public ViewItem() {
    }

    public ViewItem(String label, String type, String resIdName, String pkg) {
        this.label = label;
        this.type = type;
        this.resIdName = resIdName;
        this.pkg = pkg;
    }
}
