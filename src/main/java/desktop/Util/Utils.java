package desktop.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * With newBitmap the drawable is always drawn into a bitmap of its own, which the desktop may
     * recycle; otherwise a BitmapDrawable hands back its own bitmap.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable, boolean newBitmap) {
        if (drawable == null) {
            return null;
        }
        if (!newBitmap && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : convertDpToPixel(context, 48);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : convertDpToPixel(context, 48);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable id of another package (a theme's icon), from that package's resources.
     */
    public static Drawable getBitmapFromPKG(Context context, String pkg, int id) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getResourcesForApplication(pkg).getDrawable(id, null);
    }

    public static ArrayList<ViewItem> getData(String folder, String order) {
        ArrayList<ViewItem> items = new ArrayList<>();
        for (ViewItemDB row : ViewItemDB.getAll(folder, order)) {
            items.add(row.toViewItem());
        }
        return items;
    }

    /**
     * The folder's rows. Until the grid is first laid out they are filled up to cells with empty
     * cells that have no place yet; once it is, an unplaced cell would be a drop target at 0,0.
     */
    public static ArrayList<ViewItem> getGridData(String folder, String order, int cells) {
        ArrayList<ViewItem> items = getData(folder, order);
        boolean placed = ViewItemDB.isPlaced(folder);
        while (!placed && items.size() < cells) {
            items.add(new ViewItem());
        }
        return items;
    }

    /**
     * Stores the place of every cell but widgets for one orientation; cells not stored yet are
     * stored whole.
     */
    public static void saveData(ArrayList<ViewItem> items, boolean landscape, int cells) {
        for (int i = 0; i < items.size() && i < cells; i++) {
            if (items.get(i).type.equals("AppWidget")) {
                continue;
            }
            if (landscape) {
                ViewItemDB.updateItemLandscape(items.get(i));
            } else {
                ViewItemDB.updateItemPortrait(items.get(i));
            }
        }
    }

    /**
     * Puts each item into the first free cell of the folder, where it takes that cell's places.
     * Before the grid is first laid out it has no cells yet, and an item is added to be placed then.
     * Returns false when no cell is free.
     */
    public static boolean addItems(ArrayList<ViewItem> items, String folder) {
        for (ViewItem item : items) {
            List<ViewItemDB> free = ViewItemDB.getEmptySlots(folder);
            ViewItemDB row;
            if (free.size() > 0) {
                row = free.get(0);
            } else if (!ViewItemDB.isPlaced(folder)) {
                row = new ViewItemDB();
                row.parentFolder = folder;
            } else {
                return false;
            }
            row.setContent(item);
            row.save();
            item.id = row.id;
            item.xP = row.xP;
            item.yP = row.yP;
            item.xL = row.xL;
            item.yL = row.yL;
        }
        return true;
    }

    public static void addToFolder(String folderLabel, ViewItem item) {
        ViewItemDB row = new ViewItemDB();
        row.setContent(item);
        row.parentFolder = folderLabel;
        row.save();
    }
}
