package desktop.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import desktop.Entity.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the desktop table: a desktop cell (parentFolder "Desktop"), an item of an app folder
 * (parentFolder is the folder's label) or a widget ("Widgets"). Rows are listed in the order they
 * were made, so a desktop's cells keep their order; a freed cell stays as an "AppEmpty" row with its
 * places.
 */
public class ViewItemDB {
    private static final String TABLE = "view_item";
    private static SQLiteDatabase db;

    public long id;
    public String label = "", type = "AppEmpty", resIdName, pkg, infoName, url, time, themeResIdName, themePackage;
    public boolean useTheme, useMask;
    public String parentFolder = "Desktop";
    public int xP = -1, yP = -1, xL = -1, yL = -1, widgetId;

    public ViewItemDB() {
    }

    public ViewItemDB(ViewItem item, String parentFolder) {
        id = item.id;
        setContent(item);
        this.parentFolder = parentFolder;
        xP = item.xP;
        yP = item.yP;
        xL = item.xL;
        yL = item.yL;
    }

    private ViewItemDB(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        label = c.getString(c.getColumnIndexOrThrow("label"));
        type = c.getString(c.getColumnIndexOrThrow("type"));
        resIdName = c.getString(c.getColumnIndexOrThrow("resIdName"));
        pkg = c.getString(c.getColumnIndexOrThrow("pkg"));
        infoName = c.getString(c.getColumnIndexOrThrow("infoName"));
        url = c.getString(c.getColumnIndexOrThrow("url"));
        time = c.getString(c.getColumnIndexOrThrow("time"));
        themeResIdName = c.getString(c.getColumnIndexOrThrow("themeResIdName"));
        themePackage = c.getString(c.getColumnIndexOrThrow("themePackage"));
        useTheme = c.getInt(c.getColumnIndexOrThrow("useTheme")) != 0;
        useMask = c.getInt(c.getColumnIndexOrThrow("useMask")) != 0;
        parentFolder = c.getString(c.getColumnIndexOrThrow("parentFolder"));
        xP = c.getInt(c.getColumnIndexOrThrow("xP"));
        yP = c.getInt(c.getColumnIndexOrThrow("yP"));
        xL = c.getInt(c.getColumnIndexOrThrow("xL"));
        yL = c.getInt(c.getColumnIndexOrThrow("yL"));
        widgetId = c.getInt(c.getColumnIndexOrThrow("widgetId"));
    }

    /**
     * Copies what the item is (not where it stands) into this row.
     */
    public void setContent(ViewItem item) {
        label = item.label;
        type = item.type;
        resIdName = item.resIdName;
        pkg = item.pkg;
        infoName = item.infoName;
        url = item.url;
        time = item.time;
        themeResIdName = item.themeResIdName;
        themePackage = item.themePackage;
        useTheme = item.useTheme;
        useMask = item.useMask;
        widgetId = item.widgetId;
    }

    public ViewItem toViewItem() {
        ViewItem item = new ViewItem(label, type, resIdName, pkg);
        item.id = id;
        item.infoName = infoName;
        item.url = url;
        item.time = time;
        item.themeResIdName = themeResIdName;
        item.themePackage = themePackage;
        item.useTheme = useTheme;
        item.useMask = useMask;
        item.widgetId = widgetId;
        item.xP = xP;
        item.yP = yP;
        item.xL = xL;
        item.yL = yL;
        return item;
    }

    private ContentValues content() {
        ContentValues v = new ContentValues();
        v.put("label", label);
        v.put("type", type);
        v.put("resIdName", resIdName);
        v.put("pkg", pkg);
        v.put("infoName", infoName);
        v.put("url", url);
        v.put("time", time);
        v.put("themeResIdName", themeResIdName);
        v.put("themePackage", themePackage);
        v.put("useTheme", useTheme ? 1 : 0);
        v.put("useMask", useMask ? 1 : 0);
        v.put("widgetId", widgetId);
        return v;
    }

    /**
     * Inserts the row, or updates it once it has an id.
     */
    public void save() {
        ContentValues v = content();
        v.put("parentFolder", parentFolder);
        v.put("xP", xP);
        v.put("yP", yP);
        v.put("xL", xL);
        v.put("yL", yL);
        if (id > 0) {
            db().update(TABLE, v, "id=?", new String[]{String.valueOf(id)});
        } else {
            id = db().insert(TABLE, null, v);
        }
    }

    public static List<ViewItemDB> getItemByLabel(String label, String parent) {
        return query("label=? AND parentFolder=?", new String[]{label, parent}, "ASC");
    }

    public static List<ViewItemDB> getEmptySlots(String parent) {
        return query("type=? AND parentFolder=?", new String[]{"AppEmpty", parent}, "ASC");
    }

    public static List<ViewItemDB> getAll(String parent, String order) {
        return query("parentFolder=?", new String[]{parent}, order);
    }

    /**
     * True once any of the parent's rows has a place in either orientation.
     */
    public static boolean isPlaced(String parent) {
        return query("parentFolder=? AND (xP<>-1 OR xL<>-1)", new String[]{parent}, "ASC").size() > 0;
    }

    /**
     * Turns the item's row into an empty cell that keeps its places. An item never stored is found
     * by its label among the desktop's icons.
     */
    public static void deleteItem(ViewItem item) {
        if (item.id > 0) {
            db().update(TABLE, new ViewItemDB().content(), "id=?", new String[]{String.valueOf(item.id)});
        } else {
            db().update(TABLE, new ViewItemDB().content(), "label=? AND parentFolder=? AND type<>?", new String[]{item.label, "Desktop", "AppEmpty"});
        }
    }

    /**
     * Frees the folder's desktop cell and deletes the items it holds.
     */
    public static void deleteAppFolder(String label) {
        db().update(TABLE, new ViewItemDB().content(), "label=? AND parentFolder=? AND type=?", new String[]{label, "Desktop", "AppFolderIcon"});
        db().delete(TABLE, "parentFolder=?", new String[]{label});
    }

    public static void updateItemPortrait(ViewItem item) {
        updatePlace(item, "xP", item.xP, "yP", item.yP);
    }

    public static void updateItemLandscape(ViewItem item) {
        updatePlace(item, "xL", item.xL, "yL", item.yL);
    }

    /**
     * A desktop cell not stored yet (one DesktopView made to fill the grid) is stored whole.
     */
    private static void updatePlace(ViewItem item, String xName, int x, String yName, int y) {
        if (item.id > 0) {
            ContentValues v = new ContentValues();
            v.put(xName, x);
            v.put(yName, y);
            db().update(TABLE, v, "id=?", new String[]{String.valueOf(item.id)});
        } else {
            ViewItemDB row = new ViewItemDB(item, "Desktop");
            row.save();
            item.id = row.id;
        }
    }

    public static void removeWidget(int widgetId) {
        db().delete(TABLE, "type=? AND widgetId=?", new String[]{"AppWidget", String.valueOf(widgetId)});
    }

    private static List<ViewItemDB> query(String where, String[] args, String order) {
        List<ViewItemDB> list = new ArrayList<>();
        Cursor c = db().query(TABLE, null, where, args, null, null, "id " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC"));
        try {
            while (c.moveToNext()) {
                list.add(new ViewItemDB(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Opens the desktop database; the application calls it once as it starts, since the callers hold
     * no Context.
     */
    public static synchronized void init(Context context) {
        db = new SQLiteOpenHelper(context.getApplicationContext(), "desktop_items.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, type TEXT,"
                        + " resIdName TEXT, pkg TEXT, infoName TEXT, url TEXT, time TEXT, themeResIdName TEXT,"
                        + " themePackage TEXT, useTheme INTEGER, useMask INTEGER, parentFolder TEXT,"
                        + " xP INTEGER, yP INTEGER, xL INTEGER, yL INTEGER, widgetId INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    private static synchronized SQLiteDatabase db() {
        return db;
    }
}
